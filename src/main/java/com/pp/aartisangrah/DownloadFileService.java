/*
 * Declares an empty class that has no fields or methods.
 */
package com.pp.aartisangrah;

public class DownloadFileService {
}

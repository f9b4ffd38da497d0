package com.pp.aartisangrah.utilities;

/**
 * Where the content server is: get_url takes "action=..." after it, media_url a media file's name.
 * Both point at this machine; whoever runs another server sets them to it.
 */
public class Config {

    public static String get_url = "http://127.0.0.1:8080/api?";
    public static String media_url = "http://127.0.0.1:8080/media/";
}

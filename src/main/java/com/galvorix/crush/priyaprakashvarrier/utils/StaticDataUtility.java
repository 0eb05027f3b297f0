package com.galvorix.crush.priyaprakashvarrier.utils;

public class StaticDataUtility {

    public static final String APP_TAG = "UniversalCrush";

    /**
     * Base URL of the image list; the list's paths are appended to it. It points at the stand-in
     * server of stubs/imageserver/ImageServer.java on this machine.
     */
    public static final String SERVER_URL = "http://localhost:8765/";
}

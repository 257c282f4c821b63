/*
 * Shared constants for the cloud code: server endpoint URLs, byte state codes for tasks, tag
 * strings, and the result strings compared against server-call outcomes.
 */
package com.jalnorio.common.cloud;

/**
 * 网盘常量类
 * 
 */
public class CloudConstants
{
    public static final byte DEFAULT_COUNT = 3;

    public static final String TAG_UPDATE = "cloud_update";

    public static final String TAG_SUCCESS = "cloud_success";

    public static final String TAG_UI = "cloud_ui"; 

    /**
     * State codes are plain bytes, and 1 is not assigned here.
     */
    public static final byte STATE_IDLE = 0;

    public static final byte STATE_PAUSED = 2;

    public static final byte STATE_UPLOADING = 3;

    public static final byte STATE_WAITING = 4;

    public static final byte STATE_CANCELLED = 5;

    /**
     * Must stay equal to the literal "success" that HttpAgent.register returns, because
     * AccountService.register compares against this constant to decide whether to log in next.
     */
    public static final String RESULT_SUCCESS = "success";

    public static final String RESULT_ERROR = "error";

    public static final String REGISTER_URL = "https://cloud-storage.example/api/register";

    public static final String AUTHORIZE_URL = "https://cloud-storage.example/api/authorize";

    public static final String UPLOAD_WITH_HASH_URL = "https://cloud-storage.example/api/uploadwithhash";

    public static final String QUERY_BLOCKS_URL = "https://cloud-storage.example/api/queryblocks";

    public static final String BLOCK_UPLOADS_URL = "https://cloud-storage.example/api/blockuploads";

    public static final String UPLOAD_WITH_BLOCKS_URL = "https://cloud-storage.example/api/uploadwithblocks";

    private static final String BASE_URL = "https://cloud-storage.example";

}

/*
 * Holds shared string settings for the flash-card library: the address the loader downloads zipped
 * card data from, the JSON keys that name card fields, and package, file and path names.
 */
package com.zenrono.flashlib.common;

public class FlashLibConstants {

    /**
     * This field is not final, so other code can reassign it; LoadFlashDataTask reads it only when
     * the download starts.
     */
    public static String FLASH_CARD_JSON_API = "http://content.example/project/project/getObjectDataForGroupIdAndType/USER_PLACEHOLDER/PASSWORD_PLACEHOLDER/3719/FlashCard/1";
    public static final String JSON_QUESTION = "question";
    public static final String JSON_QUESTION_TEMPLATE = "qTemplate";
    public static final String JSON_ANSWER_TEMPLATE = "aTemplate";
    public static final String JSON_ANSWER = "answer";
    public static final String JSON_COMPANY = "company";
    public static final String JSON_REVIEW = "review";

    public static String FLASH_CARD_PACKAGE_NAME = "com.zenrono.flashpp.java";
    public static String FLASH_CARD_JSON_FILE_NAME = "flash_json_file";

    public static String SD_CARD = "";
    public static String UNZIPPED_DIR = "";
    public static String WEB_IMAGE_PATH = "";

    public static final String JSON_QUESTION_ID = "questionId";
}

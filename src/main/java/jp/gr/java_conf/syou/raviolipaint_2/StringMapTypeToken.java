/*
 * Keeps the full HashMap<String, String> type for Gson, which plain erasure would lose.
 */
package jp.gr.java_conf.syou.raviolipaint_2;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StringMapTypeToken extends TypeToken<HashMap<String, String>> {
}

/*
 * Callback that receives the new language string when the language changes.
 */
package com.neusoft.qdrivelink.listener;

/**
 * Description:语言变化监听
 */
public interface LanguageChangeListener {

    void languageChange(String lang);
}

/*
 * A plain mutable holder; the adapter reads action 0 as the service check box and action 3 as the
 * relock time row.
 */
package com.ixmenia.applocker.AppLocker.model;

/**
 * One row of the settings list. Types: 0 a row with a check box, 1 and 2 plain rows, 3 a
 * separator.
 */
public class SettingItem {
    public String title;
    public int type;
    public int action;

    public SettingItem(String title, int type, int action) {
        this.title = title;
        this.type = type;
        this.action = action;
    }
}

/*
 * Declares an AppCompatActivity subclass with no behaviour beyond its base class.
 */
package com.lanlaria.activities.settings;

import android.support.v7.app.AppCompatActivity;

public class SettingsDetailsActivity extends AppCompatActivity {

}

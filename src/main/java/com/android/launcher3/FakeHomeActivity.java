/*
 * Empty activity that inherits all of its behaviour from BaseActivity and adds none.
 */
package com.android.launcher3;

public class FakeHomeActivity extends BaseActivity {
}

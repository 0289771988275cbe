package com.runtop.ui.fileui;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the camera module SDK's media chooser screen (the SDK is not available): an
 * activity that takes its buttons' clicks.
 */
public abstract class RtFileTypeActivity extends Activity implements View.OnClickListener {
}

package com.cyrelin.dabai.ui;

import android.support.v4.app.Fragment;

/**
 * The home screens' content fragment in content_frame. The screen's own layout shows everything,
 * so it adds no view of its own.
 */
public class Fragmentkwk extends Fragment {
}

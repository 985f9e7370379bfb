package com.calvevik.prilo.ui;

import android.support.v4.app.Fragment;

public class MyPlacesFragment extends Fragment {
}

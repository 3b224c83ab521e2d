package com.belvarel.medical.user;

import com.belvarel.medical.R;

/**
 * The profile photo in its small layout, as shown beside the profile and birth-date forms.
 */
public class SmallUserImageFragment extends UserImageFragment {
    @Override
    public int getLayoutResource() {
        return R.layout.profile_small_image;
    }
}

package com.lorrera.app.mainpage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;

import com.lorrera.app.mainpage.pages.ConnectorFragment;
import com.lorrera.app.mainpage.pages.InvitesFragment;
import com.lorrera.app.mainpage.pages.ProfileFragment;
import com.lorrera.app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter holding the connector, invites and profile pages
 */
class MainPagerAdapter extends FragmentStatePagerAdapter {
  /**
   * Page order is fixed: position 0 is the connector page, position 1 the invites page and
   * position 2 the signed-in user's profile page.
   */
  private List<Fragment> fragments = new ArrayList<>();

  MainPagerAdapter(AppCompatActivity activity) {
    super(activity.getSupportFragmentManager());

    fragments.add(ConnectorFragment.newInstance());
    fragments.add(InvitesFragment.newInstance());
    fragments.add(ProfileFragment.newInstance(PreferenceUtils.getCurrentUserId(activity)));
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public Fragment getItem(int position) {
    // Positions outside 0..2 make the list throw IndexOutOfBoundsException.
    return fragments.get(position);
  }
}

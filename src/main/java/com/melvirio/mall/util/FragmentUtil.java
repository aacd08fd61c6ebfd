/*
 * Shows one fragment at a time in a container, the main content layout by default, by creating the
 * given class reflectively and replacing the container's content. The static newFragment remembers
 * the last fragment started, so the next start or removeFragment can remove it. isHome records
 * whether the home content is showing: it becomes false after a start and true after a removal.
 */
package com.melvirio.mall.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melvirio.mall.R;

/**
 * Fragment管理工具包
 */
public class FragmentUtil {

  private static final int MAIN_CONTENT_ID = R.id.ac_main_content_layout;
  public static boolean isHome = true;
  
  public static void startFragment(FragmentActivity context, Class<?> fragment) {
    startFragment(context, fragment, MAIN_CONTENT_ID);
  }
  
  public static void startFragment(FragmentActivity context, Class<?> fragment, Bundle bundle) {
    startFragment(context, fragment, MAIN_CONTENT_ID, bundle);
  }
  
	public static void startFragment(FragmentActivity context, Class<?> fragment, int contentId) {
	  startFragment(context, fragment, contentId, null);
	}
	
	public static void startFragment(FragmentActivity context, Class<?> fragment, int contentId, Bundle bundle) {
	  FragmentManager fragmentManager = context.getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    
    // The previous fragment is removed in the same transaction that adds the new one.
    if (newFragment != null) fragmentTransaction.remove(newFragment);

    // 首先清空之前堆栈里面的Fragments
    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
      fragmentManager.popBackStack();
    }
    
    try {
      // The class needs an accessible no-argument constructor. If creating it fails, the exception
      // is only printed and nothing is committed, yet isHome still becomes false.
      newFragment = (Fragment) fragment.newInstance();
      if (bundle != null) newFragment.setArguments(bundle);
      
      // The fragment's class name serves as its tag.
      fragmentTransaction.replace(contentId, newFragment, newFragment.getClass().getName());
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
      
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    
    isHome = false;
	}
	
	public static void removeFragment(FragmentActivity context) {
	  FragmentManager fragmentManager = context.getSupportFragmentManager();
	  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	  if (newFragment != null) fragmentTransaction.remove(newFragment);
	  fragmentTransaction.commit();
	  isHome = true;
	}
	
	static Fragment newFragment = null;
}

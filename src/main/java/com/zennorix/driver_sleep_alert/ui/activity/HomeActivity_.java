/*
 * Wraps HomeActivity with its layout, click and check handlers, a bean map and intent builders.
 * onCreate makes this activity's view-change notifier current while init_ registers the activity
 * as a listener and the superclass runs. It then sets R.layout.activity_home. Each setContentView
 * override notifies afterwards, so onViewChanged finds the buttons and toggles and forwards their
 * events to the superclass methods. IntentBuilder_ builds an explicit intent for this class, and
 * startForResult launches it through the fragment, activity or plain context it was built from.
 */
package com.zennorix.driver_sleep_alert.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.core.app.ActivityCompat;

import com.zennorix.driver_sleep_alert.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Adds the layout, view wiring, bean storage and intent building around HomeActivity.
 */
public final class HomeActivity_
    extends HomeActivity
    implements HasViews, OnViewChangedListener, BeanHolder {

  /**
   * Receives the listener that init_ registers. Each setContentView override calls
   * notifyViewChanged on it, which runs onViewChanged with this activity as the source of views.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Beans keyed by class, one per class. A second putBean for the same class replaces the first,
   * and getBean returns null for a class never put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Beans created during init_ and super.onCreate register on this activity's notifier. The
    // previous notifier is restored before the layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Must run while onViewChangedNotifier_ is current, or the registration would land on
    // whichever notifier was current before.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // This call goes through the override below, so the handlers are attached only after
    // super.onCreate has finished.
    setContentView(R.layout.activity_home);
  }

  private void init_(Bundle savedInstanceState) {
    // Registers on this activity's notifier, so onViewChanged runs after each setContentView.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // The notification comes after the layout is set, so the views exist when onViewChanged looks
    // them up. The other two overloads follow the same order.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  /**
   * Start point for launching this activity from any context. start or startForResult on the
   * builder sends the intent.
   */
  public static HomeActivity_.IntentBuilder_ intent(Context context) {
    return new HomeActivity_.IntentBuilder_(context);
  }

  /**
   * A builder made from a platform fragment sends startForResult through that fragment, so the
   * result goes back to it.
   */
  public static HomeActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new HomeActivity_.IntentBuilder_(fragment);
  }

  public static HomeActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new HomeActivity_.IntentBuilder_(supportFragment);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T_ extends View> T_ internalFindViewById(int id) {
    // Unchecked cast. A caller that asks for the wrong view type gets a ClassCastException where
    // it assigns the result, not here.
    return (T_) findViewById(id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getBean(Class<T> clazz) {
    // Null for a class that was never put.
    return (T) beans_.get(clazz);
  }

  @Override
  public <T> void putBean(Class<T> clazz, T bean) {
    beans_.put(clazz, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each handler is attached only when its view exists in the current layout.
    View view_btn_about_us = hasViews.internalFindViewById(R.id.btn_about_us);
    View view_btn_start = hasViews.internalFindViewById(R.id.btn_start);
    View view_btn_contact = hasViews.internalFindViewById(R.id.btn_contact);
    View view_btn_share = hasViews.internalFindViewById(R.id.btn_share);
    View view_btn_rate_us = hasViews.internalFindViewById(R.id.btn_rate_us);
    View view_btn_upgrade = hasViews.internalFindViewById(R.id.btn_upgrade);
    // The three toggles are looked up as CompoundButtons, because they report a checked state. The
    // six buttons only need View for a click listener.
    CompoundButton view_rb_closed_eyes_alert = hasViews.internalFindViewById(R.id.rb_closed_eyes_alert);
    CompoundButton view_rb_periodic_alert = hasViews.internalFindViewById(R.id.rb_periodic_alert);
    CompoundButton view_cb_is_increasing_volume = hasViews.internalFindViewById(R.id.cb_is_increasing_volume);
    if (view_btn_about_us != null) {
      view_btn_about_us.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // HomeActivity_.this is needed because, inside the anonymous listener, plain this is the
          // listener.
          HomeActivity_.this.btn_about_us();
        }
      });
    }
    if (view_btn_start != null) {
      view_btn_start.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeActivity_.this.btn_start();
        }
      });
    }
    if (view_btn_contact != null) {
      view_btn_contact.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeActivity_.this.btn_contact();
        }
      });
    }
    if (view_btn_share != null) {
      view_btn_share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeActivity_.this.btn_share();
        }
      });
    }
    if (view_btn_rate_us != null) {
      view_btn_rate_us.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeActivity_.this.btn_rate_us();
        }
      });
    }
    if (view_btn_upgrade != null) {
      view_btn_upgrade.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeActivity_.this.btn_upgrade();
        }
      });
    }
    if (view_rb_closed_eyes_alert != null) {
      view_rb_closed_eyes_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          // Runs on both checking and unchecking and passes the new state, so the handler must
          // cope with false as well as true.
          HomeActivity_.this.rb_closed_eyes_alert(isChecked);
        }
      });
    }
    if (view_rb_periodic_alert != null) {
      view_rb_periodic_alert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          HomeActivity_.this.rb_periodic_alert(isChecked);
        }
      });
    }
    if (view_cb_is_increasing_volume != null) {
      view_cb_is_increasing_volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          HomeActivity_.this.cb_is_increasing_volume(isChecked);
        }
      });
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The Up item (android.R.id.home) goes to onHomePressed and is consumed. Every other item
    // falls through to the superclass.
    switch (item.getItemId()) {
      case android.R.id.home:
        onHomePressed(item);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Each constructor sets at most one fragment field. startForResult therefore tries
   * supportFragment first, then fragment, then the context.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<HomeActivity_.IntentBuilder_> {

    private androidx.fragment.app.Fragment supportFragment;

    private Fragment fragment;

    public IntentBuilder_(Context context) {
      super(context, HomeActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment must be attached, because its activity becomes the launching context.
      super(fragment.getActivity(), HomeActivity_.class);
      this.fragment = fragment;
    }

    /**
     * Same rule as the platform-fragment constructor: a detached fragment has no activity to
     * launch from.
     */
    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), HomeActivity_.class);
      this.supportFragment = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (supportFragment != null) {
        // The support fragment's call takes no options bundle, so lastOptions is not used on this
        // path.
        supportFragment.startActivityForResult(intent, requestCode);
      } else {
        if (fragment != null) {
          fragment.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
          } else {
            // A context that is not an activity cannot receive a result. The request code is
            // dropped and the activity is simply started.
            context.startActivity(intent, lastOptions);
          }
        }
      }
      // Wraps the launching context for any calls made after the start.
      return new PostActivityStarter(context);
    }
  }
}

package android.databinding;

import android.view.View;

import com.lanlaria.R;
import com.lanlaria.databinding.ActivityEventCreateBinding;

/**
 * The layout-to-binding map that the data-binding compiler writes into each app, written by hand here:
 * activity_event_create is the one layout bound with data binding.
 */
class DataBinderMapper {

    final static int TARGET_MIN_SDK = 19;

    public DataBinderMapper() {
    }

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_event_create) {
            return ActivityEventCreateBinding.bind(view, bindingComponent);
        }
        return null;
    }

    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return 0;
    }

    String convertBrIdToString(int id) {
        return null;
    }
}

/*
 * Stand-in for RxPermissions 0.9: asks the activity for the permissions through a headless
 * fragment and emits once whether all of them were granted.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * The library asks only once the returned observable is subscribed to, but this stub asks at
     * this call.
     */
    public Observable<Boolean> request(final String... permissions) {
        final List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        FragmentManager manager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        fragment.subject = PublishSubject.create();
        fragment.requestPermissions(missing.toArray(new String[0]), 42);
        return fragment.subject;
    }

    /**
     * Emits whether the activity should explain each of the permissions not granted yet.
     */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // Below Marshmallow this stub emits true, while the library emits false there.
        boolean show = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                show &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
                        || activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        return Observable.just(show);
    }

    public static class RequestFragment extends Fragment {

        PublishSubject<Boolean> subject;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (subject != null) {
                subject.onNext(granted);
                subject.onComplete();
            }
        }
    }
}

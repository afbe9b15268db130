/*
 * Base for fragments. onAttach records the context and log tag, onCreate registers with RxBus,
 * onCreateView inflates getLayoutId, and onViewCreated hands the view to initialize. onDestroy
 * reverses the registration, clears subscriptions and hides any loading dialog. A lazily created
 * loading dialog is bound to the host activity, and helpers inflate empty-state and error views
 * for a RecyclerView. The tab click hook is inherited as a no-op default.
 */
package com.tortatix.lib.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.dialog.LoadingDialog;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.util.LogUtil;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class BaseFragment extends Fragment implements ITabClickListener {
    protected Context mContext;
    protected String LOG_TAG;
    protected CompositeDisposable mCompositeSubscription = new CompositeDisposable();

    protected View rootView;
    protected LoadingDialog mBaseLoadingDialog;
    protected View sysErrStubView;
    protected View noDataStubView;

    @CallSuper
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LOG_TAG = getClass().getSimpleName();
        mContext = context;
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("which", getClass().getSimpleName());
        RxBus.get().register(this);
    }

    @CallSuper
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses get their setup call only once the view exists.
        initialize(view);
    }

    @CallSuper
    @Override
    public void onDestroy() {
        super.onDestroy();

        RxBus.get().unregister(this);
        mCompositeSubscription.clear();
        // A dialog left open would outlive the fragment, so it is dismissed here.
        hideLoading();
    }

    protected abstract int getLayoutId();

    protected abstract void initialize(View rootView);

    protected void createLoadingDialog() {
        if (mBaseLoadingDialog == null) {
            // Uses the host activity, so it must be called while the fragment is attached.
            mBaseLoadingDialog = new LoadingDialog(getActivity());
        }
    }

    protected void showLoading() {
        showLoading(true);
    }

    /**
     * Unlike the activity version, this never sets or hides a label.
     */
    protected void showLoading(boolean cancelable) {
        if (mBaseLoadingDialog == null) {
            createLoadingDialog();
        }
        mBaseLoadingDialog.setCanceledOnTouchOutside(cancelable);
        if (mBaseLoadingDialog != null && !mBaseLoadingDialog.isShowing()) {
            mBaseLoadingDialog.show();
        }
    }


    public void hideLoading() {
        if (mBaseLoadingDialog != null && mBaseLoadingDialog.isShowing()) {
            mBaseLoadingDialog.dismiss();
        }
    }


    public void showToast(String msg) {
        ToastManager.getInstance(mContext).showToast(msg);
    }


    protected View getNoDataView(RecyclerView recyclerView, int resId) {
        // The RecyclerView is passed as parent only for layout params and the view is not
        // attached. Each call inflates a new view and replaces the stored reference.
        noDataStubView = getLayoutInflater().inflate(resId, recyclerView, false);
        return noDataStubView;
    }

    protected View getErrorView(RecyclerView recyclerView) {
        // Always inflates the library's shared error layout; the returned view is also kept in
        // sysErrStubView.
        sysErrStubView = getLayoutInflater().inflate(R.layout.base_layout_error, recyclerView, false);
        return sysErrStubView;
    }

}

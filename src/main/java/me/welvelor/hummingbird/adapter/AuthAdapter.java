package me.welvelor.hummingbird.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.zhy.base.adapter.ViewHolder;
import com.zhy.base.adapter.abslistview.CommonAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.welvelor.hekrsdk.bean.OAuthListBean;
import me.welvelor.hummingbird.R;

/**
 * The users a device is shared with: each grantee's name (its uid when it has none) and the day
 * the share began.
 */
public class AuthAdapter extends CommonAdapter<OAuthListBean> {

    public AuthAdapter(List<OAuthListBean> list, Context context) {
        super(context, R.layout.layout_auth_item, list);
    }

    @Override
    public void convert(ViewHolder holder, OAuthListBean bean) {
        holder.setText(R.id.tv_grantee_name, TextUtils.isEmpty(bean.getGranteeName()) ? bean.getGrantee() : bean.getGranteeName());
        holder.setText(R.id.tv_grant_time, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(bean.getCreateTime())));
    }
}

/*
 * A RecyclerView adapter that binds payment and blog notifications into one row layout and sends
 * clicks on four parts of a row to a CallbackNotificationClick, identified by the row's position.
 * Each kind has its own branch that sets the title, subtitle, description, relative date and
 * action buttons. Both branches write a value, even an empty one, into every text view, because
 * recycled holders keep what the last binding put there. Visibility, enabled state and colour of
 * the action texts are also reset in each branch, since one holder may show a payment row and
 * later a blog row.
 */
package com.ixrabex.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrabex.android.R;
import com.ixrabex.android.callback.CallbackNotificationClick;
import com.ixrabex.android.data.DataBlogNotification;
import com.ixrabex.android.data.DataNotification;
import com.ixrabex.android.data.DataPaymentNotification;

import java.util.List;

public class AdapterNotifications extends RecyclerView.Adapter<AdapterNotifications.myViewHolder> {

    public static final String TAG = "OI:AdapterNotification";
    private List<DataNotification> notifications;
    private final CallbackNotificationClick callbackNotificationClick;
    /**
     * Stays null until the first onCreateViewHolder call captures the parent's context.
     */
    private Context context;

    /**
     * Looks up each child view once per holder, so binding only updates values.
     */
    public class myViewHolder extends RecyclerView.ViewHolder {
        private TextView textNotificationTitle, textDate, textNotificationDesc, textNotificationSubTitle;
        private View imageDelete;
        private View notificationHeaderContainer;
        private View paidContainer;
        private TextView textActionPrimary, textActionSecondary;

        public myViewHolder(View view) {
            super(view);
            textNotificationTitle = (TextView) view.findViewById(R.id.text_notification_title);
            textNotificationDesc = (TextView) view.findViewById(R.id.text_notification_description);
            textNotificationSubTitle = (TextView) view.findViewById(R.id.text_notification_subtitle);
            textDate = (TextView) view.findViewById(R.id.text_notification_date);
            paidContainer = view.findViewById(R.id.paid_container);
            imageDelete = view.findViewById(R.id.image_delete);
            notificationHeaderContainer = view.findViewById(R.id.notification_header_container);
            textActionPrimary = (TextView) view.findViewById(R.id.text_notification_primary);
            textActionSecondary = (TextView) view.findViewById(R.id.text_notification_secondary);
        }
    }


    public AdapterNotifications(List<DataNotification> notificationList, CallbackNotificationClick callbackNotificationClick) {
        this.notifications = notificationList;
        this.callbackNotificationClick = callbackNotificationClick;
    }

    @Override
    public myViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification, parent, false);
        context = parent.getContext();
        return new myViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final myViewHolder holder, int position) {
        // Looks up the item through the holder's current adapter position, not the position
        // argument.
        DataNotification dataNotification = notifications.get(holder.getAdapterPosition());

        if (dataNotification instanceof DataPaymentNotification) {
            DataPaymentNotification dataPaymentNotification = (DataPaymentNotification) dataNotification;

            // An empty value clears the view, which on a recycled holder still shows the previous
            // item's text.
            if (!TextUtils.isEmpty(dataPaymentNotification.getAppId())) {
                String appId = "App Id: " + dataPaymentNotification.getAppId();
                holder.textNotificationTitle.setText(appId);
            } else {
                holder.textNotificationTitle.setText("");
            }

            if (!TextUtils.isEmpty(dataPaymentNotification.getNotificationTitle())) {
                holder.textNotificationSubTitle.setText(dataPaymentNotification.getNotificationTitle());
            } else {
                holder.textNotificationSubTitle.setText("");
            }

            if (!TextUtils.isEmpty(dataPaymentNotification.getNotificationDesc())) {
                holder.textNotificationDesc.setText(dataPaymentNotification.getNotificationDesc());
            } else {
                holder.textNotificationDesc.setText("");
            }

            // A timestamp of 0 counts as missing and clears the date.
            if (dataPaymentNotification.getTimestamp() != 0) {

                long now = System.currentTimeMillis();
                // Formats the time relative to now, in units no smaller than an hour: a
                // notification from 90 minutes ago shows as "1 hour ago".
                CharSequence relative = DateUtils.getRelativeTimeSpanString(
                        dataPaymentNotification.getTimestamp(),
                        now,
                        DateUtils.HOUR_IN_MILLIS);

                holder.textDate.setText(relative);
            } else {
                holder.textDate.setText("");
            }

            holder.textActionPrimary.setText("PAY NOW");
            // Shown again here because the blog branch hides it, and this holder may last have
            // shown a blog row.
            holder.textActionSecondary.setVisibility(View.VISIBLE);
            holder.textActionSecondary.setText("SEE MORE");

            // 1 marks an already paid notification
            if (dataPaymentNotification.getPayStatus() == 1){
                holder.paidContainer.setVisibility(View.VISIBLE);
                holder.textActionPrimary.setClickable(false);
                holder.textActionPrimary.setEnabled(false);
                holder.textActionPrimary.setTextColor(0x62000000);
            } else {
                holder.paidContainer.setVisibility(View.GONE);
                holder.textActionPrimary.setText("PAY NOW");
                holder.textActionPrimary.setClickable(true);
                holder.textActionPrimary.setEnabled(true);
                holder.textActionPrimary.setTextColor(0xff000000);
            }
        } else if (dataNotification instanceof DataBlogNotification) {
            DataBlogNotification dataBlogNotification = (DataBlogNotification) dataNotification;
            // Blog rows get a fixed title instead of an app id.
            holder.textNotificationTitle.setText("Blog Article");

            if (!TextUtils.isEmpty(dataBlogNotification.getNotificationTitle())) {
                holder.textNotificationSubTitle.setText(dataBlogNotification.getNotificationTitle());
            } else {
                holder.textNotificationSubTitle.setText("");
            }

            if (!TextUtils.isEmpty(dataBlogNotification.getNotificationDesc())) {
                holder.textNotificationDesc.setText(dataBlogNotification.getNotificationDesc());
            } else {
                holder.textNotificationDesc.setText("");
            }

            if (dataBlogNotification.getTimestamp() != 0) {

                long now = System.currentTimeMillis();
                CharSequence relative = DateUtils.getRelativeTimeSpanString(
                        dataBlogNotification.getTimestamp(),
                        now,
                        DateUtils.HOUR_IN_MILLIS);

                holder.textDate.setText(relative);
            } else {
                holder.textDate.setText("");
            }

            // Hides the payment-only views and turns the primary action back on, in case a paid
            // payment row last used this holder.
            holder.paidContainer.setVisibility(View.GONE);
            holder.textActionSecondary.setVisibility(View.GONE);
            holder.textActionPrimary.setVisibility(View.VISIBLE);
            holder.textActionPrimary.setText("VIEW");
            holder.textActionPrimary.setClickable(true);
            holder.textActionPrimary.setEnabled(true);
            holder.textActionPrimary.setTextColor(0xff000000);

        }

        // One listener per binding chooses the callback by view id. It reads the adapter position
        // at click time, so rows that moved after binding still report their current index.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.notification_header_container:
                        callbackNotificationClick.onHeaderClick(holder.getAdapterPosition());
                        break;
                    case R.id.text_notification_primary:
                        callbackNotificationClick.onPrimaryClick(holder.getAdapterPosition());
                        break;
                    case R.id.text_notification_secondary:
                        callbackNotificationClick.onSecondaryClick(holder.getAdapterPosition());
                        break;
                    case R.id.image_delete:
                        callbackNotificationClick.onDeleteClick(holder.getAdapterPosition());
                        break;
                }
            }
        };

        // Setting the listener again on each bind replaces the one from the holder's previous
        // binding.
        holder.notificationHeaderContainer.setOnClickListener(onClickListener);
        holder.textActionPrimary.setOnClickListener(onClickListener);
        holder.textActionSecondary.setOnClickListener(onClickListener);
        holder.imageDelete.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty instead of throwing.
        return notifications == null ? 0 : notifications.size();
    }


}

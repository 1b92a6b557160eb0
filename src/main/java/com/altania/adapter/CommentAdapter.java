/*
 * Backs a ListView of comments: each row shows the author's avatar, nickname, relative post time,
 * like icon and count, and the comment text, with the replied-to user highlighted when the comment
 * answers someone. Rows reuse their views through a holder stored in the view tag. Tapping the
 * text hands the CommentInfo to the registered SetCommentListener, and tapping the avatar opens
 * that user's PersonnelInformationActivity. Tapping the like area sends a toggle request through
 * updateRevSup, which on success flips the entry's like state and count in place and redraws the
 * list. Entries live in one internal list that callers fill with addList and trim with judgeList
 * or clearList.
 */
package com.altania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.activity.PersonnelInformationActivity;
import com.altania.caruu.R;
import com.altania.entity.CommentInfo;
import com.altania.entity.ResultCommonMessage;
import com.altania.inteface.SetCommentListener;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.LogShowUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Backing entries in display order, created empty in the constructor. addList, judgeList and
     * clearList change it without notifying the view, so callers must call notifyDataSetChanged
     * afterwards.
     */
    private List<CommentInfo> list;
    /**
     * Receives taps on comment text; it must be set before any row's text is tapped, because the
     * click handler calls it with no null check.
     */
    private SetCommentListener setCommentListener;

    /**
     * Universal Image Loader singleton, passed to Utils.showHeadPortrait for avatar loading.
     */
    private ImageLoader imageLoader;

    public void setSetCommentListener(SetCommentListener setCommentListener) {
        this.setCommentListener = setCommentListener;
    }

    public CommentAdapter(Activity activity) {
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.list = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Appends after the existing entries, so successive pages accumulate and duplicates are kept.
     */
    public void addList(List<CommentInfo> list) {
        this.list.addAll(list);
    }

    /**
     * Removes the given entries only when every one of them is already present, matched by
     * CommentInfo.equals. If even one is missing, nothing is removed; otherwise removeAll drops
     * every matching occurrence.
     */
    public void judgeList(List<CommentInfo> list) {
        if(this.list.containsAll(list)){
            this.list.removeAll(list);
        }
    }

    public void clearList() {
        if (list.size() > 0) {
            list.clear();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder holder;
        // A recycled view is reused only if it carries a holder tag. Otherwise a fresh row is
        // inflated without a parent, and its child views are looked up once and cached in the tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_comment_item, null);
            holder = new HomeViewHolder();

            holder.iv_head = convertView.findViewById(R.id.iv_head);
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            holder.layout_like = convertView.findViewById(R.id.layout_like);
            holder.tv_content = convertView.findViewById(R.id.tv_content);
            holder.tv_supNum = convertView.findViewById(R.id.tv_supNum);
            holder.iv_isSup = convertView.findViewById(R.id.iv_isSup);
            convertView.setTag(holder);

        } else {
            holder = (HomeViewHolder) convertView.getTag();
        }
        final CommentInfo commentInfo = list.get(position);

        String photoUrl = commentInfo.getPicture();
        // A non-empty picture path is appended to the server base URL plus ConstantUtils.PATH_ADD.
        // With no path, the recycled image is cleared and the default avatar is set as background,
        // so the face from an earlier binding does not linger.
        if (!TextUtils.isEmpty(photoUrl)) {
            Utils.showHeadPortrait(imageLoader, holder.iv_head, OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + photoUrl);
        } else {
            holder.iv_head.setImageDrawable(null);
            holder.iv_head.setBackgroundResource(R.mipmap.img_default);
        }

        holder.tv_name.setText(Utils.checkInfosIsEmpty(commentInfo.getNickName()));

        // Only 0 (not liked) and 1 (liked) are styled; any other value leaves the icon and count
        // colour from the view's previous binding.
        switch (commentInfo.getIsSup()) {
            case 0:
                holder.iv_isSup.setBackgroundResource(R.mipmap.ic_like_not);
                holder.tv_supNum.setTextColor(activity.getResources().getColor(R.color.color_search_hint));
                break;
            case 1:
                holder.iv_isSup.setBackgroundResource(R.mipmap.ic_like_selected);
                holder.tv_supNum.setTextColor(activity.getResources().getColor(R.color.color_00CC99));
                break;

        }

        holder.tv_supNum.setText(Utils.checkInfosIsEmpty(commentInfo.getSupNum()));

        String momentDate = commentInfo.getCreatedDate();
        // With no date, the time text is cleared.
        if (!TextUtils.isEmpty(momentDate)) {
            holder.tv_time.setText(Utils.getNewChatTime(Utils.convertTimeToLong(momentDate)));
        } else {
            holder.tv_time.setText("");
        }

        String replyUserId = commentInfo.getrUserId();

        String revContext = Utils.checkInfosIsEmpty(commentInfo.getRevContext());
        try {
            // An empty reply user id marks a top-level comment, shown as plain text. Otherwise
            // HTML is built from the str_reply label, the replied-to nickname in blue, and then
            // the content. If building or parsing throws, the plain content is shown instead.
            if (TextUtils.isEmpty(replyUserId)) {
                holder.tv_content.setText(revContext);
            } else {
                String strReply = activity.getResources().getString(R.string.str_reply) + "     <font color='#2196F3'>" + commentInfo.getrNickName() + "</font>" + "    " + revContext;
                holder.tv_content.setText(Html.fromHtml(strReply));
            }
        } catch (Exception e) {
            holder.tv_content.setText(revContext);
        }

        // All three listeners are replaced on every bind, so a recycled view acts on the entry it
        // currently shows.
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCommentListener.click(commentInfo);
            }
        });
        holder.layout_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like area stays unclickable until updateRevSup's success or error callback
                // re-enables it, so a row has at most one request in flight at a time.
                holder.layout_like.setClickable(false);
                updateRevSup(activity, commentInfo.getRevId(), holder.layout_like, holder.iv_isSup, holder.tv_supNum, commentInfo);
            }
        });

        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.gotoActivityWithExtra(activity, PersonnelInformationActivity.class, "userId", commentInfo.getUserId());
            }
        });

        return convertView;
    }

    /**
     * Sends one like or unlike request for a comment and applies the result to the entry and the
     * passed views. isSup is captured before sending, so the toggle follows the state at tap time.
     * The request carries posttime, mark and sign from Utils and is authorised with the saved
     * token, or with an empty string when none is saved.
     */
    private void updateRevSup(final Activity context, final String revId, final LinearLayout layout_like, final ImageView iv_isSup, final TextView tv_supNum, final CommentInfo commentInfo) {
        final int isSup = commentInfo.getIsSup();
        SharedPreferences preferences = Utils.getSharedPreferences(context);
        String token = preferences.getString("token", "");

        OKHttpUitls httpUitls = new OKHttpUitls();
        Map<String, String> map = new HashMap<>();
        map.put("posttime", Utils.dateToStamp());
        map.put("mark", Utils.getUniquePsuedoID());
        map.put("sign", Utils.getCertificateSHA1Fingerprint(context));

        // Request the opposite of the current like state
        switch (isSup) {
            // An isSup other than 0 or 1 adds no isSup field, and a successful response then
            // changes nothing locally.
            case 0:
                map.put("isSup", "1");
                break;
            case 1:
                map.put("isSup", "0");
                break;
        }
        map.put("revId", revId);

        String url = NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATEREVSUP];

        httpUitls.postWithToken(map, url, token);

        httpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                layout_like.setClickable(true);
                if (!NetWorkUtil.isNetworkConnect(context)) {
                    ToastUtils.showToast(context, context.getResources().getString(R.string.str_networkNotConnected));
                } else {
                    if (TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.str_failureToConnectServer));
                    } else if (errorMsg.startsWith("Failed")) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.str_failureToConnectServer));
                    } else {
                        ToastUtils.showToast(context, errorMsg);
                    }
                }
            }

            @Override
            public void success(String responseData) {
                LogShowUtils.I("评论--点赞___" + responseData);
                layout_like.setClickable(true);
                try {
                    // Only RESULT_SUCCESS changes state. RESULT_ERROR shows the server message,
                    // token or signature rejection shows it and sends the user to login, and any
                    // other code does nothing.
                    ResultCommonMessage commonMessage = FastJsonUtils.getSingleBean(responseData, ResultCommonMessage.class);
                    switch (commonMessage.getCode()) {
                        case ConstantUtils.RESULT_SUCCESS:

                            // Applies the toggle that was requested: isSup 0 with supNum "5"
                            // becomes isSup 1 with "6", and isSup 1 with "6" becomes 0 with "5".
                            // The entry is updated as well as the views, so later rebinds keep the
                            // new state.
                            switch (isSup) {
                                case 0:
                                    commentInfo.setIsSup(1);
                                    iv_isSup.setBackgroundResource(R.mipmap.ic_like_selected);
                                    Utils.showLikeAnim(activity, iv_isSup);

                                    tv_supNum.setTextColor(context.getResources().getColor(R.color.color_00CC99));
                                    int isNum = Integer.valueOf(commentInfo.getSupNum());
                                    isNum++;
                                    tv_supNum.setText(String.valueOf(isNum));
                                    commentInfo.setSupNum(String.valueOf(isNum));
                                    break;
                                case 1:
                                    commentInfo.setIsSup(0);
                                    iv_isSup.setBackgroundResource(R.mipmap.ic_like_not);
                                    Utils.showLikeAnim(activity, iv_isSup);
                                    tv_supNum.setTextColor(context.getResources().getColor(R.color.color_search_hint));
                                    int noNum = Integer.valueOf(commentInfo.getSupNum());
                                    noNum--;
                                    tv_supNum.setText(String.valueOf(noNum));
                                    commentInfo.setSupNum(String.valueOf(noNum));

                                    break;

                            }
                            // The row may show another comment by now; rebinding draws each row
                            // from its own entry.
                            notifyDataSetChanged();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(context, commonMessage.getMsg());
                            break;

                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(context, commonMessage.getMsg());
                            Utils.toLoginActivity(context);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Caches a row's child views in its tag, so findViewById runs only when a row is first
     * inflated.
     */
    private class HomeViewHolder {
        private ImageView iv_head, iv_isSup;
        private TextView tv_name, tv_time, tv_content, tv_supNum;
        private LinearLayout layout_like;
    }
}

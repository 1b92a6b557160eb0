/*
 * Binds a list of DynamicMessage posts to list rows, each row showing the author's head image,
 * name, text, distance, forum name, like and reply counts, a picture grid and the post time.
 * Callers fill the backing list through clearList, addList and setNewList; none of these notify
 * the view, so the caller must call notifyDataSetChanged afterwards. Taps on the text, the details
 * area, the comment area or blank grid space all go through goToCircleInfo, which opens
 * UCircleInfoActivity with the post, its position and a return type derived from the constructor's
 * type. A tap on the like area calls updatePostSup, which toggles the like on the server and, on
 * success, updates the post object, the tapped row's views and the adapter.
 */
package com.altania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.altania.activity.PersonnelInformationActivity;
import com.altania.activity.UCircleInfoActivity;
import com.altania.caruu.R;
import com.altania.entity.DynamicMessage;
import com.altania.entity.ResultCommonMessage;
import com.altania.net.NetMarket;
import com.altania.net.OKHttpUitls;
import com.altania.utils.ConstantUtils;
import com.altania.utils.FastJsonUtils;
import com.altania.utils.NetWorkUtil;
import com.altania.utils.ToastUtils;
import com.altania.utils.Utils;
import com.altania.view.MyMarginsGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 友友圈
 */
public class FriendCircleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Created empty in the constructor and assigned nowhere else, so the add, clear and set
     * methods all work on this same list.
     */
    private List<DynamicMessage> list;
    private Activity activity;
    /**
     * Screen type given to the constructor; goToCircleInfo maps it to the "type" extra, and the
     * share action passes it to Utils.setShareInfo unchanged.
     */
    private int type_activity=0;
    private ImageLoader imageLoader;

    public FriendCircleAdapter(Activity context, int type) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        imageLoader = ImageLoader.getInstance();
        list = new ArrayList<>();
        type_activity=type;
    }

    /**
     * 清空数据
     */
    public void clearList() {
        if (list.size() > 0) {
            list.clear();
        }
    }

    /**
     * 添加数据
     *
     * @param li
     */
    public void addList(List<DynamicMessage> li) {
        // Appends after the existing entries, so paging results keep their order; a null argument
        // makes ArrayList.addAll throw a NullPointerException.
        list.addAll(li);
    }

    /**
     * 修改指定位置的数据
     *
     * @param index
     */
    public void setNewList(int index, DynamicMessage bean) {
        // Replaces the entry in place, so the row at that index shows the new bean on the next
        // rebind; an index outside 0 to size minus 1 throws IndexOutOfBoundsException.
        list.set(index, bean);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeViewHolder mHolder = null;
        // A recycled view without a tag cannot supply a holder, so it is treated like no view at
        // all and a fresh row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.layout_friendscircle_item, null);
            mHolder = new HomeViewHolder();
            mHolder.iv_head = (ImageView)convertView.findViewById(R.id.iv_head);
            mHolder.layout_toViewDetails = (LinearLayout)convertView.findViewById(R.id.layout_toViewDetails);
            mHolder.tv_nickname = (TextView)convertView.findViewById(R.id.tv_name);
            mHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            mHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.gv_picture = (MyMarginsGridView) convertView.findViewById(R.id.gv_picture);
            mHolder.layout_userReport=(RelativeLayout)convertView.findViewById(R.id.layout_userReport);
            mHolder.layout_forward = (LinearLayout) convertView.findViewById(R.id.layout_forward);
            mHolder.layout_like = (LinearLayout) convertView.findViewById(R.id.layout_like);
            mHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            mHolder.tv_forumName = (TextView) convertView.findViewById(R.id.tv_forumName);
            mHolder.tv_supNum = (TextView) convertView.findViewById(R.id.tv_supNum);
            mHolder.tv_revNum = (TextView) convertView.findViewById(R.id.tv_revNum);
            mHolder.iv_isSup = (ImageView) convertView.findViewById(R.id.iv_isSup);
            mHolder.layout_forumName = (LinearLayout) convertView.findViewById(R.id.layout_forumName);
            mHolder.layout_comment = (LinearLayout) convertView.findViewById(R.id.layout_comment);
            mHolder.layout_conent = (LinearLayout) convertView.findViewById(R.id.layout_conent);

            convertView.setTag(mHolder);
        } else {
            mHolder = (HomeViewHolder) convertView.getTag();
        }
        // Both are final so the click listeners below can capture the post and the holder that
        // were bound in this call.
        final DynamicMessage info = list.get(position);
        final HomeViewHolder holder = mHolder;
        String head_p = info.getPicture();
        // With no head picture, the image is cleared and a default background is shown, so a
        // recycled row does not keep the previous author's image.
        if(TextUtils.isEmpty(head_p)){
            holder.iv_head.setImageDrawable(null);
            holder.iv_head.setBackgroundResource(R.mipmap.img_default);
        }else{
            // The relative picture path is appended to the base URL and ConstantUtils.PATH_ADD
            // before Utils.showHeadPortrait loads it.
            String url=OKHttpUitls.getBaseUrl() + ConstantUtils.PATH_ADD + head_p;
           Utils.showHeadPortrait(imageLoader,holder.iv_head,url);
        }

        holder.tv_nickname.setText(info.getName());
        String content = info.getDynamicText();
        String time = info.getCreatedDate();
        // An empty text hides the whole content block rather than showing an empty line.
        if(!TextUtils.isEmpty(content)){
            holder.layout_conent.setVisibility(View.VISIBLE);
            holder.tv_content.setText(content);
        }else{
            holder.layout_conent.setVisibility(View.GONE);
        }
        String distance = info.getDistance();
        // The distance string is inserted into the str_distance_info format; an empty value hides
        // the view.
        if(!TextUtils.isEmpty(distance)){
            holder.tv_distance.setVisibility(View.VISIBLE);
            holder.tv_distance.setText(
                    String.format(activity.getResources().getString(R.string.str_distance_info),distance));
        }else{
            holder.tv_distance.setVisibility(View.GONE);
        }
        String forumName = Utils.checkInfosIsEmpty(info.getForumName());
        holder.tv_forumName.setText(forumName);
        int supNum = info.getSupNum();
        holder.tv_supNum.setText(String.valueOf(supNum));
        holder.tv_revNum.setText(String.valueOf(info.getRevNum()));
        // An isSup of 0 shows the outline icon with the hint colour, and 1 shows the selected icon
        // with the green colour; any other value leaves whatever icon and colour a recycled row
        // last had.
        switch (info.getIsSup()){
            case 0:
                holder.iv_isSup.setBackgroundResource(R.mipmap.ic_like_not);
                holder.tv_supNum.setTextColor(activity.getResources().getColor(R.color.color_search_hint));
                break;
            case 1:
                holder.iv_isSup.setBackgroundResource(R.mipmap.ic_like_selected);
                holder.tv_supNum.setTextColor(activity.getResources().getColor(R.color.color_00CC99));
                break;
            default:
                break;
        }

        // The listener is set again on every bind, so a recycled row always toggles the post it
        // currently shows.
        holder.layout_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking is disabled until the request's error or success callback turns it back
                // on, so a second tap cannot send another toggle while one is pending.
                holder.layout_like.setClickable(false);
                updatePostSup(activity, info.getForumPostsId(), holder.layout_like, holder.iv_isSup, holder.tv_supNum, info);
            }
        });
        // This local list holds the post's pictures and hides the adapter's list field inside this
        // block; the item listener opens the image pager at the tapped index.
        final ArrayList<String> list = info.getListPic();
        if (list != null&&list.size()>0) {
            holder.gv_picture.setFocusable(false);
            holder.gv_picture.setVisibility(View.VISIBLE);
            PictureAdapter adapter = new PictureAdapter(activity, list);
            holder.gv_picture.setAdapter(adapter);
            holder.gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Utils.goImagePagerActivity(activity,list, position);
                }
            });
            // A touch on grid space that no picture covers opens the post details, just as a tap
            // on the text does.
            holder.gv_picture.setOnTouchBlankPositionListener(new MyMarginsGridView.OnTouchBlankPositionListener() {
                @Override
                public void onTouchBlank(MotionEvent event) {
                    goToCircleInfo(activity,info,type_activity,position);
                }
            });
        }else{
        	// With no pictures, the grid is hidden; the listeners from a previous binding stay
        	// attached but cannot be reached while the grid is gone.
        	holder.gv_picture.setVisibility(View.GONE);
        }
        
        holder.iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.gotoActivityWithExtra(activity, PersonnelInformationActivity.class, "userId", info.getUserId());
            }
        });
        // The stored date string is converted to a long with Utils.convertTimeToLong and then
        // formatted by Utils.getNewChatTime; an empty date clears the text.
        if(!TextUtils.isEmpty(time)) {
            long timeLong = Utils.convertTimeToLong(time);
            holder.tv_time.setText(Utils.getNewChatTime(timeLong));
        }else{
            holder.tv_time.setText("");
        }
        holder.layout_conent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCircleInfo(activity,info,type_activity,position);
            }
        });
        
        holder.layout_toViewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	goToCircleInfo(activity,info,type_activity,position);
            }
        });
        holder.layout_forumName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.goTOCircleDetail(activity,info.getForumId());
            }
        });
        holder.layout_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCircleInfo(activity,info,type_activity,position);
            }
        });

        // The report area ends up GONE for every isMine value, so it never shows.
        switch (info.getIsMine()){
            case 0:
                holder.layout_userReport.setVisibility(View.GONE);
                break;
            case 1:
                holder.layout_userReport.setVisibility(View.GONE);
                holder.layout_userReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
            default:
                holder.layout_userReport.setVisibility(View.GONE);
                break;
        }

        // The share action receives the whole post together with this adapter's screen type.
        holder.layout_forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Utils.setShareInfo(activity, info, type_activity);
            }
        });
        return convertView;
    }

    /**动态的点赞更新
     * @param activity activity
     * @param forumPostsId 主题Id
     * @param tv_supNum 状态文字
     */
    private void updatePostSup(final Activity activity, String forumPostsId,
                          final LinearLayout layout_like, final ImageView iv_isSup,final TextView tv_supNum,
                          final DynamicMessage info) {
        // The like state is read before the request and captured, so the callback applies the
        // inverse of the state at the time of the tap, even if the post changes in between.
        final int isSup=info.getIsSup();
        String time = Utils.dateToStamp();
        SharedPreferences userPreference = Utils.getSharedPreferences(activity);
        // The token falls back to an empty string when none is stored, and the request is still
        // sent.
        String token = userPreference.getString("token","");
        OKHttpUitls okHttpUitls=new OKHttpUitls();
        Map<String, String> params = new HashMap<>();
        // Each request carries a timestamp, a device mark and the app's certificate fingerprint
        // alongside the post id.
        params.put("posttime",time);
        params.put("mark",Utils.getUniquePsuedoID());
        params.put("sign",Utils.getCertificateSHA1Fingerprint(activity));
        // The request asks for the opposite state: 0 sends "1" and 1 sends "0"; any other value
        // sends no isSup parameter.
        switch (isSup){
            case 0:
                params.put("isSup","1");
                break;
            case 1:
                params.put("isSup","0");
                break;
            default:
                break;
        }
        params.put("forumPostsId",forumPostsId);
        okHttpUitls.postWithToken(params, NetMarket.NETAPI_URLS[NetMarket.ACTION_UPDATEPOSTSUP], token);

        okHttpUitls.setOnOKHttpGetListener(new OKHttpUitls.OKHttpGetListener() {
            @Override
            public void error(String errorMsg) {
                // The like area is re-enabled first, so it can be tapped again after every kind of
                // failure.
                layout_like.setClickable(true);
                // Without a network connection only the no-network message is shown, and the error
                // text is ignored.
                if(!NetWorkUtil.isNetworkConnect(activity)){
                    ToastUtils.showToast(activity,activity.getResources().getString(R.string.str_networkNotConnected));
                    return;
                }

                // An empty message or one starting with "Failed" is replaced by the generic
                // server-failure message; any other text is shown as it is.
                if(TextUtils.isEmpty(errorMsg)){
                    ToastUtils.showToast(activity,activity.getResources().getString(R.string.str_failureToConnectServer));
                }else if(errorMsg.startsWith("Failed")){
                    ToastUtils.showToast(activity,activity.getResources().getString(R.string.str_failureToConnectServer));
                }else {
                    ToastUtils.showToast(activity,errorMsg);
                }
            }

            @Override
            public void success(String msg) {
                layout_like.setClickable(true);
                try {
                    // A parse failure or missing field throws into the catch below, which ignores
                    // it, leaving the row unchanged but clickable again.
                    ResultCommonMessage result = FastJsonUtils.getSingleBean(msg, ResultCommonMessage.class);
                    int code = result.getCode();
                    switch (code) {
                        // On success, the count moves by one in the direction of the toggle: for a
                        // post with isSup 0 and supNum 5, isSup becomes 1 and the text shows 6 in
                        // green; for isSup 1 and supNum 5, isSup becomes 0 and the text shows 4 in
                        // the hint colour.
                        case ConstantUtils.RESULT_SUCCESS:
                            switch (isSup){
                                case 0:
                                    info.setIsSup(1);
                                    iv_isSup.setBackgroundResource(R.mipmap.ic_like_selected);
                                    Utils.showLikeAnim(activity,iv_isSup);
                                    tv_supNum.setTextColor(activity.getResources().getColor(R.color.color_00CC99));
                                    int supNum=info.getSupNum();
                                    supNum+=1;
                                    tv_supNum.setText(String.valueOf(supNum));
                                    info.setSupNum(supNum);
                                    break;
                                case 1:
                                    info.setIsSup(0);
                                    iv_isSup.setBackgroundResource(R.mipmap.ic_like_not);
                                    Utils.showLikeAnim(activity,iv_isSup);
                                    tv_supNum.setTextColor(activity.getResources().getColor(R.color.color_search_hint));
                                    int supNum_rev=info.getSupNum();
                                    supNum_rev-=1;
                                    tv_supNum.setText(String.valueOf(supNum_rev));
                                    info.setSupNum(supNum_rev);
                                    break;
                                default:
                                    break;
                            }
                            // The row may show another post by now; rebinding draws each row from
                            // its own entry.
                            notifyDataSetChanged();
                            break;
                        case ConstantUtils.RESULT_ERROR:
                            ToastUtils.showToast(activity,result.getMsg());
                            break;
                        // An illegal token or an invalid sign shows the server's message and then
                        // sends the user to the login screen.
                        case ConstantUtils.RESULT_TOKENILLEGAL:
                        case ConstantUtils.RESULT_INVALIDSIGN:
                            ToastUtils.showToast(activity,result.getMsg());
                            Utils.toLoginActivity(activity);
                            break;
                        default:
                            break;
                    }
                }catch (Exception ignored){}

            }
        });
    }
    
    /** 
    * 打开动态详情
    * @param context
    * @param info
    * @param type
    * @param position
    */
    private void goToCircleInfo(Activity context, DynamicMessage info, int type, int position) {
        // The post travels as a Serializable extra together with its list position, so the details
        // screen receives both.
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("info", info);
        mBundle.putInt("position", position);
        // Each screen type is translated into its matching return type; an unknown type puts no
        // "type" extra into the bundle.
        switch (type) {
            case ConstantUtils.TYPE_SHARE_MINE:
                mBundle.putInt("type",ConstantUtils.RETURNTYPE_MINE);
                break;
            case ConstantUtils.TYPE_CARUU:
                mBundle.putInt("type",ConstantUtils.RETURNTYPE_CARUU);
                break;
            case ConstantUtils.TYPE_CIRCLEDETAIL:
                mBundle.putInt("type",ConstantUtils.RETURNTYPE_CIRCLEDETAIL);
                break;
            case ConstantUtils.TYPE_CIRCLEDETAIL_PERSONAL:
                mBundle.putInt("type",ConstantUtils.RETURNTYPE_CIRCLEDETAIL_PERSONAL);
                break;
            case ConstantUtils.TYPE_SHARE_FIND:
                mBundle.putInt("type",ConstantUtils.RETURNTYPE_FIND);
                break;
            default:
                break;
        }
        Intent intent = new Intent(context, UCircleInfoActivity.class);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }


    /**
     * Caches a row's child views in its tag, so findViewById runs only when the row is first
     * inflated.
     */
    private class HomeViewHolder {
        private ImageView iv_head;
        private TextView tv_nickname;
        private TextView tv_content;
        private TextView tv_time;
        private TextView tv_revNum;
        private TextView tv_supNum;
        private TextView tv_distance;
        private TextView tv_forumName;
        private MyMarginsGridView gv_picture;
        private LinearLayout layout_toViewDetails;
        private RelativeLayout layout_userReport;
        private LinearLayout layout_forward;
        private LinearLayout layout_like;
        private ImageView iv_isSup;
        private LinearLayout layout_forumName;
        private LinearLayout layout_comment;
        private LinearLayout layout_conent;
    }
}

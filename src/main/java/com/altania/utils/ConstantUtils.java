/*
 * Holds the app's shared constants as static fields only, with no methods: preference and request
 * parameter names, intent extra keys, request and result codes, input length limits, URL prefixes,
 * and the key text that DES3Utils and Des3 read for their cipher. Most fields are final. output_X,
 * output_Y, head_output_X, head_output_Y and MAXNUM_PHOTO are plain statics that any code in the
 * process can reassign. Several constants share one value ("pageCount", "type" and "name" each
 * appear under more than one field), so matching by value cannot tell those fields apart.
 */
package com.altania.utils;

public class ConstantUtils {

    /*SharePreference相关参数 打包之前检查key的命名*/
    public static final String USERINFO_TOKEN = "token";
    /**
     * Each value is the lookup string itself. If the text of one changes, data already saved under
     * the old text is no longer found through it.
     */
    public static final String USERINFO_USERID = "userId";
    public static final String USERINFO_USERNAME = "username";
    public static final String USERINFO_PICTURE = "picture";
    public static final String USERINFO_MINEPIC = "minePic";
    public static final String USERINFO_NICKNAME = "nickName";
    public static final String USERINFO_PHONE = "phone";
    public static final String USERINFO_SEX = "sex";
    public static final String USERINFO_SIGNATURE = "signature";
    public static final String USERINFO_PASSWORD = "password";
    public static final String USERINFO_APPID = "appid";

    public static final String USERINFO_RONGTOKEN = "rongToken";
    public static final String USERINFO_PROMOTECODE = "promoteCode";

    public static final String USERINFO_ISREALNAME = "isRealName";
    public static final String USERINFO_ISINITPAYPASSWORD = "isInitPayPassword";
    public static final String USERINFO_EXPIREDATE = "expireDate";
    public static final String USERINFO_DYNAMICCOUNT = "dynamicCount";
    public static final String USERINFO_LEVEL = "level";
    public static final String USERINFO_IDCARD = "idCard";
    public static final String USERINFO_REALNAME = "realName";

    //井实名认证方式进入 引导方式
    public static final String BEGIN_BANKTYPE = "a";
    public static final String BEGIN_BANKCARD = "b";

    public static final int TIME_DELAY = 2000;//点击时间

    /**
     * Held as a double, while the member discounts below are Strings. Applying a discount needs a
     * parse first, e.g. 18 × Double.parseDouble("0.85") gives about 15.3.
     */
    public static final double PRICE_MOVECODE = 18;//挪车码价格

    public static final String CIRCLE_FOCUS= "fdbfd200213d4986b9e08bfcca8c5801";//车友圈讨论关注标识


    public static final String IMAGE_SUFFIX = "Z.png";
    //更改用户头像永久保存名
    public static final String IMAGE_FILE_NAME = "temp_head_image.png";
    public static final String IMAGE_PECCANCYFILE_NAME = "temp_peccancy_image.png";
    //剪裁后头像永久保存名
    public static final String CROP_IMAGE_FILE_NAME = "bala_crop.png";
    public static final String FILE_NUMNAME = "file";
    public static final String PhotoPathKey = "photoPath";


    /**
     * These are text multipliers. With DISCOUNT_ORDINARY ("1.0"), a price of 100 becomes 100, 85
     * or 80 for ordinary, gold and diamond members.
     */
    public static final String DISCOUNT_GOLDMEMBER = "0.85";//金卡会员折扣
    public static final String DISCOUNT_DIAMONDMEMBER = "0.8";//钻石会员折扣

    /**
     * An authority string like this only resolves through a FileProvider if it matches the
     * authority declared for that provider in the app manifest.
     */
    public static final String FILEPROVIDER_INFO = "com.altania.caruu.MyFileProvider";
    public static final String NAME_APP = "caruu.apk";



    /**
     * These are plain counts with no check attached here, e.g. an 11-character phone number or a
     * 6-digit payment password. The rule each one enforces depends on the code that reads it.
     */
    public static final int LENGTH_NICKNAME = 8;//昵称最大长度
    public static final int LENGTH_SIGNATURE = 12;//个性签名最大长度
    public static final int LENGTH_IDNUMBER_15 = 15;//身份证15位
    public static final int LENGTH_IDNUMBER_18 = 18;//身份证18位
    public static final int LENGTH_PAYMENTPASSWORD = 6;//支付密码长度
    public static final int LENGTH_PASSWORD_MIN = 6;//密码最小长度 数字
    public static final int LENGTH_PASSWORD_MAX = 20;//密码最大长度 数字+字母
    public static final int USERNAME_LENGTH = 11;//手机号长度

    /**
     * The three request codes must stay distinct from each other and from the other request codes
     * in this class, such as REQUEST_CODE_FROM_GALLERY and CAMERA_RESULT_CUT. Otherwise a result
     * handler cannot tell which request returned.
     */
    public static final int CODE_GALLERY_REQUEST=0xa0;
    public static final int CODE_CAMERA_REQUEST=0xa1;
    public static final int CODE_RESULT_REQUEST=0xa2;

    /**
     * These crop sizes are not final. They are shared process-wide, so if any caller changes them,
     * every later reader sees the new value.
     */
    public static int output_X = 680;
    public static int output_Y = 680;
    public static int head_output_X=220;//图片压缩剪裁大小
    public static int head_output_Y=220;//图片压缩剪裁大小
    public final static int PERMISSION_READ=1;


    /***************************已开通的地图相关*******************************/
    public final static String MAP_DAIDU="百度地图";
    /**
     * Display names, package names and type codes line up by position: first, second and third
     * map. The type codes 30 to 32 also appear as TYPE_UACTIVITY, TYPE_UACTIVITY_REFRESH and
     * TYPE_REFERCODE_REGISTER, so they are unique only within this group.
     */
    public final static String MAP_GAODE="高德地图";
    public final static String MAP_TENGXUN="腾讯地图";
    public final static String PACKNAME_BAIDU="com.baidu.BaiduMap";
    public final static String PACKNAME_GAODE="com.autonavi.minimap";
    public final static String PACKNAME_TENGXUN="com.tencent.map";
    public final static int PACKNAME_BAIDU_TYPE=30;
    public final static int PACKNAME_GAODE_TYPE=31;
    public final static int PACKNAME_TENGXUN_TYPE=32;

    /***************************请求结果相关*******************************/
    public final static int RESULT_ERROR = 1;//服务器错误
    /**
     * Success and error are 0 and 1, while token, signature and request states use the 100s and
     * 1000s. RESULT_ERROR shares the value 1 with TYPE_ONE and PERMISSION_READ.
     */
    public final static int RESULT_SUCCESS = 0;//操作成功
    public final static int RESULT_REQUSECODE = 1000; //请求是否成功
    public final static int RESULT_RESULTCODE = 1001;//返回结果
    public final static int RESULT_CANCEL = 1002;//结果
    public final static int RESULT_TOKENILLEGAL = 100;//Token过期
    public final static int RESULT_INVALIDSIGN = 101;//签名非法


    /**
     * These are the integer forms of the codes whose text forms are the *_INFO Strings further
     * down. Comparing across the two needs a conversion, e.g. String.valueOf(TYPE_THREE) equals
     * TYPE_THREE_INFO ("3").
     */
    public final static int TYPE_ONE=1;
    public final static int TYPE_TWO=2;
    public final static int TYPE_THREE=3;

    public final static int TYPE_FOUR=4;
    public final static int TYPE_FIVE=5;
    public final static int TYPE_SIX=6;
    public final static int TYPE_SEVEN=7;

    public final static int TYPE_ZERO=0;
    public final static int TYPE_UACTIVITY=30;
    public final static int TYPE_UACTIVITY_REFRESH=31;

    /***************************分页使用*******************************/
    public final static String PARAM_COUNT="pageCount";
    /**
     * The default page size is 10. PARAM_COUNT and PARAM_PAGECOUNT both hold "pageCount", so
     * either gives the same key.
     */
    public final static int NUM_DEFAULT=10;
    /**
     * These are pieces for building a query by concatenation. PARAM_SYMBOL + "A1" +
     * PARAM_SYMBOL_INFO gives "mcCode=A1&", and PARAM_APPEND joins values, so "a" + "," + "b"
     * gives "a,b".
     */
    public final static String PARAM_SYMBOL="mcCode=";
    public final static String PARAM_SYMBOL_INFO="&";
    public final static String PARAM_APPEND=",";
    public final static int NUM_MAXLINE=6;
    /*圈子限制最大输入长度*/
    public final static int NUM_MAXINPUT=200;

    public final static String PRICE_ZERO="0.00";
    public final static String CLASSIFY_TITLE="title";
    public final static String CLASSIFY_TYPEID="typeId";
    /*留言参数*/
    public final static String PARAM_REVID="revId";
    public final static String PARAM_REVCONTEXT="revContext";
    public final static String PARAM_PAGENUM="pageNum";
    public final static String PARAM_TOKEN="token";
    /**
     * This is a literal marker in text. If it is passed as a regex to replaceAll, its braces must
     * be escaped; String.replace takes it as plain text.
     */
    public final static String PARAM_TOKENINFO="{TOKEN}";
    public final static String PARAM_CODE="code";
    public final static String PARAM_MARK="mark";
    public final static String PARAM_INDEX="index";
    /*新闻*/
    public final static String PARAM_NEWSID="newsId";
    /**
     * This prefix, like the other URL constants ending in "=", takes the id or value appended
     * directly with no separator.
     */
    public final static String PATH_INFORMATION ="https://www.app.example/html/news.html?newsId=";
    /**
     * The pieces fit together in this order: this base, which opens the query with "?", then the
     * user id, then PATH_VIOLATIONINQUIRY_USERFROM with its value, then
     * PATH_VIOLATIONINQUIRY_TOKEN with its value. Each later piece starts with "&".
     */
    public final static String PATH_VIOLATIONINQUIRY ="https://bl.cx580.com/illegal?user_id=";
    public final static String PATH_VIOLATIONINQUIRY_USERFROM ="&user_from=";
    public final static String PATH_VIOLATIONINQUIRY_USERFROM_INFO ="YOUR_USER_FROM";
    public final static String PATH_VIOLATIONINQUIRY_TOKEN ="&token=";
    public final static String PATH_VIOLATIONINQUIRY_TOKENKEY ="YOUR_TOKEN_KEY16";
    public static final String URL_VEHICLEVALUATION = "https://m.che300.com/partner/YOUR_PARTNER_ID";

    public static final double MIN_AMOUNT_WITHDRAWAL=50;//提现最小金额

    public final static int SDK_PAY_FLAG=10;//支付宝支付
    /**
     * The codes 0, -1 and -2 match TYPE_PAYRESULT_SUCCESS ("0") and TYPE_PAYRESULT_FAIL ("-1") in
     * value but not in type, so comparing across them needs a conversion.
     */
    public final static int WECHAT_SUCCESS=0;//微信支付成功
    public final static int WECHAT_FAIL=-1;//微信支付错误
    public final static int WECHAT_CANCEL=-2;//手动取消支付

    /*好友邀请*/
    public final static String PARAM_REFERCODE="referCode";
    public final static String PARAM_UUID="uuid";
    public final static String PARAM_HTTP="http";
    public final static String PARAM_PROMOTECODE="promoteCode";
    //分享APP基地址
    public final static String URL_SHARE ="https://www.app.example/html/dynamic/detail.html?forumPostsId=";

    //问题FAQ
    public final static String PATH_PROBLEM ="https://www.app.example/html/problem.html?problemId=";



    public final static String PATH_ADD ="/common/downloadImage?fileId=";
    /**
     * PATH_BASE is the host followed by exactly PATH_ADD. The absolute and relative forms stay
     * consistent only while both are edited together.
     */
    public final static String PATH_BASE ="https://www.app.example/common/downloadImage?fileId=";

    public final static String URL_EXTENSION ="https://www.app.example/html/activity/activity_06.html";
    /**
     * These three load the same bundled asset file. Only the fragment after "#" differs, and it is
     * left for the page itself to interpret.
     */
    public final static String URL_COMMODITYDETAILS = "file:///android_asset/dist/index.html";
    public final static String URL_RECEIVINGADDRESS = "file:///android_asset/dist/index.html#/AddressList";
    public final static String URL_SHOPPINGCART = "file:///android_asset/dist/index.html#/Cart";
    public final static String URL_AUTOMOBILEINSURANCE = "https://ztg.zhongan.com/promote/entrance/promoteEntrance.do?redirectType=h5&promotionCode=YOUR_PROMOTION_CODE&productCode=PRD180299655030&promoteCategory=single_product&token=";//中安车险
    public final static String URL_ROADRESCUE = "http://m.roadjy.com/map/#/home/info/?token=YOUR_ROADRESCUE_TOKEN&name=123&phone=1366666666";//道路救援服务
    public final static String PARAM_RECEIVEADDRESS = "receiveAddress";/*商品收货地址*/
    public final static String PARAM_DELIVERYADDRESS = "deliveryaddress";/*商品配送地址*/
    public final static String PARAM_LOTTERYDRAW = "lotterydraw";/*抽奖图片地址*/
    public final static String PARAM_HOMEINFO = "homeinfo";/*首页数据*/
    public final static String PARAM_CLEANOUT= "cleanout";
    public final static String PARAM_MAINTAIN= "maintain";
    public static final String URL_ADVERT="https://www.baidu.com/";
    /**
     * Starts with "/" and has no host, so it needs a base address in front. It ends in "token=",
     * so the token goes last.
     */
    public static final String URL_LOTTERYDRAW="/html/lottery/roulette.html?token=";
    /**
     * DES3Utils and Des3 read this as raw bytes from getBytes(), so its length in bytes, not
     * characters, is what counts. Des3 passes it to DESedeKeySpec, which needs at least 24 bytes.
     * Any change leaves text encrypted under the old value undecryptable by both classes.
     */
    public static final String PASSWORD_CRYPT_KEY = "PLACEHOLDER_3DES_KEY_24B";//密码解密key

    public static final String EXTRA_OLDPAYPASSWORD="oldPayPassword";
    /**
     * The maximum and minimum are both 6, so a password checked against both must be exactly 6
     * characters, the same as LENGTH_PAYMENTPASSWORD.
     */
    public static final int PASSWORD_LENGTH=6;//密码最大长度
    public static final int PASSWORD_MINLENGTH=6;//密码最小长度
    public static final int PAYMENTPASSWORD_SET=20;//支付密码设置
    public static final int PAYMENTPASSWORD_MODIFY=21;//支付密码修改
    public static final int PAYMENTPASSWORD_FORGET=22;//支付密码忘记
    public static final String EXTRA_VERIFICATIONCODE="verificationCode";//手机验证码
    public static final String EXTRA_ORDERID="orderId";//订单ID
    public static final String EXTRA_MERCHANTID="merchantId";//商店ID
    public static final String EXTRA_CONTENT="content";
    public static final String EXTRA_LIST="list";

    public static final String EXTRA_PAYMENTPASSWORD ="paymentpassword";//支付密码
    public static final String EXTRA_PAYRESULT ="payresult";//支付结果

    public static final String EXTRA_PAYMENTPASSWORD_TYPE ="operation_type";

    /*提交评价*/
    public static final String PARAM_PRODUCTNUMSTR="productNumStr";
    public static final String PARAM_PRODUCTSTR="productStr";
    public static final String PARAM_SERVICEIDARR="serviceIdArr";

    /*提交联系人*/
    public static final String PARAM_RECEIVENAME="receiveName";
    public static final String PARAM_RECEIVEPHONE="receivePhone";
    public static final String PARAM_RECEIVECARNO="receiveCarNo";
    public static final String PARAM_RECEIVEMARK="receiveMark";


    public static final String PARAM_SEX_MALE="1";//男
    public static final String PARAM_SEX_FEMALE="2";//女
    public static final String PARAM_RREVID="rRevId";
    public static final String PARAM_LAT="lat";
    public static final String PARAM_LNG="lng";
    public static final String PARAM_USERNO="userNo";
    /**
     * Compared as exact text, so a value of "failed" in lower case does not match with
     * String.equals.
     */
    public final static String SERVER_BUSSINESS_ERROR="Failed";

    public static final String PARAM_CITY="city";
    public static final String PARAM_LOCATIONCITY="locationCity";


    public final static int TYPE_NICKNAME=100;
    public final static int TYPE_AUTOGRAPH=101;

    public static final String PARAM_PAGECOUNT="pageCount";
    public static final String PARAM_NICKNAME="nickName";

    public static final String PARAM_DYNAMICTEXT="dynamicText";
    public static final String PARAM_COUPLETEXT="coupleText";
    public static final String PARAM_DYNAMICID="dynamicId";
    public static final String PARAM_FORUMID="forumId";
    public static final String PARAM_FORUMPOSTSID="forumPostsId";
    public static final String PARAM_TYPEID="typeId";

    public static final String PARAM_SIGN = "sign";
    public static final String PARAM_UBUUID = "ubUuid";
    public static final String PARAM_TYPE = "type";
    public static final String PARAM_CHANNEL = "channel";
    public static final String PARAM_VERSIONVALUE = "versionValue";
    public static final String PARAM_POSITION = "position";
    public static final String PARAM_PLATFORM = "platform";

    /*账户相关*/
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_PASSWORD_OLD = "oldPassword";
    public static final String PARAM_PAYPASSWORD = "payPassword";
    public static final String PARAM_NAME = "name";
    public static final String PARAM_SEX = "sex";
    public static final String PARAM_MCCODE = "mcCode";
    public static final String PARAM_AMOUNT = "amount";
    /**
     * The field name and its value differ ("isAxn"). Only the value is what a key lookup matches.
     */
    public static final String PARAM_ISANX = "isAxn";
    public static final String PARAM_ISMAY = "isMay";
    public static final String PARAM_ISSUP = "isSup";

    /*银行卡*/
    public static final String PARAM_BANKCODE = "bankCode";
    public static final String PARAM_BANKNAME = "bankName";
    public static final String PARAM_CARDNO = "cardNo";
    public static final String PARAM_CERTNO = "certNo";


    /*资源更新*/
    public static final String UPDATE_VERSIONVALUE = "versionValue";
    public static final String PARAM_SKINVERSION = "skinVersion";

    /*新闻资讯*/
    public static final String INTENT_URL="url";
    public static final String INTENT_TIELT="title";
    public static final String PARAM_POSTTIME="posttime";
    /**
     * PARAM_SMSTYPE, PARAM_TYPE and EXTRA_TYPE all hold "type", just as INFO_NAME, PARAM_NAME and
     * FRAGMENT_CLASSIFYPARAM all hold "name". Changing one does not change the others.
     */
    public static final String PARAM_SMSTYPE="type";
    public static final String PARAM_PAYCHANNEL="payChannel";
    /*流水类型-钱包*/
    public static final String BILL_TYPE_CONSUMPTION="1";//消费
    public static final String BILL_TYPE_MAID="2";//佣金
    public static final String BILL_TYPE_RECHARGE="3";//预存
    public static final String BILL_TYPE_PUTFORWARD="4";//提现

    public static final String PARAM_SIGNATURE = "signature";
    public static final String PARAM_OLDPAYPASSWORD = "oldPayPassword";
    public static final String PARAM_STATUS = "status";
    /*选择分类*/
    public static final String FRAGMENT_CLASSIFYPARAM = "name";
    public static final String UACTIVITY_CLASSIFY="uactivity";
    public static final String INFO_NAME="name";
    public static final String INFO_ID="id";
    public static final String INFO_TARGETID="targetId";

    public static final String NET_CONNECTION_TIMEDOUT="服务器连接超时";

    public static final int NUM_DYNAMIC_PHOTO=9;//图片数量
    public static final int NUM_FEEDBACKC_PHOTO=4;//图片数量

    /***************************轮播图**************************/
    public static final int INFO_CHANGTIME = 4000;
    public static final String CIRCLE_NOFOCUS = "NOFOCUS";
    public static final String EXTRA_INFO = "info";
    public static final String EXTRA_TYPE = "type";


    public static final String MARK_MOVECODE = "a24f0a3276dc45e189655877dccce1b1";//移车码Mark
    /**
     * Channel labels are exact display texts, so any match against them must use the same
     * characters.
     */
    public static final String CHANNEL_ANDROIDSHICHANG = "安卓市场";
    public static final String CHANNEL_SANXING = "三星应用商店";
    public static final String CHANNEL_HUAWEI = "华为应用商店";
    public static final String CHANNEL_OPPO = "OPPO应用商店";
    public static final String CHANNEL_VIVO = "VIVO应用商店";
    public static final String CHANNEL_TENGXUN = "腾讯开发平台";
    public static final String CHANNEL_CARUU = "车悠悠官网";
    public static final String CHANNEL_YOUMI = "有米";
    public static final String CHANNEL_QUYING = "趣盈";
    public static final String CHANNEL_SOUGOU = "搜狗手机助手开放平台";
    public static final String CHANNEL_BAIDU = "百度应用市场";
    public static final String CHANNEL_ZHUOFAN = "卓凡";
    public static final String CHANNEL_ANZHI = "安智市场";
    public static final String CHANNEL_ALI = "阿里应用分发开放平台";
    public static final String CHANNEL_XIAOMI = "小米开放平台";
    public static final String CHANNEL_MEIZU = "魅族开放平台";
    public static final String CHANNEL_91ZHUSHOU = "91助手";
    public static final String CHANNEL_360 = "360移动开放平台";


    /*拍照*/
    public static final String SAVE_FILE = "caruu";//save 文件夹名称
    /**
     * The gallery code 666 and crop code 888 are separate from CODE_GALLERY_REQUEST and
     * CODE_CAMERA_REQUEST. Two gallery request codes therefore exist, and a result handler must
     * check the one its caller used.
     */
    public static final int REQUEST_CODE_FROM_GALLERY = 666;//图片
    public static final int CAMERA_RESULT_CUT = 888;
    /**
     * These codes run from 21 to 29, plus 32. Values 21 and 22 also appear as
     * PAYMENTPASSWORD_MODIFY and PAYMENTPASSWORD_FORGET, and 32 as PACKNAME_TENGXUN_TYPE, so they
     * are distinct only within this group.
     */
    public static final int TYPE_ADDCIRCLE=22;
    public static final int TYPE_REFRESH=21;
    public static final int TYPE_SHARE_MINE=23;
    public static final int TYPE_CARUU=24;
    public static final int TYPE_CIRCLEDETAIL=25;
    public static final int TYPE_CIRCLEDETAIL_PERSONAL=26;
    public static final int TYPE_CIRCLEDETAIL_INFO=27;
    public static final int TYPE_FOLLOWCIRCLE=28;
    public static final int TYPE_SHARE_FIND =29;
    public static final int TYPE_REFERCODE_REGISTER =32;

    /*返回页面类型*/
    public static final int RETURNTYPE_CARUU=60;
    /**
     * Return-page codes run from 60 to 64 and overlap no other int constant in this class.
     */
    public static final int RETURNTYPE_MINE=61;
    public static final int RETURNTYPE_FIND=62;
    public static final int RETURNTYPE_CIRCLEDETAIL=63;
    public static final int RETURNTYPE_CIRCLEDETAIL_PERSONAL=64;

    /**
     * 支付方式标志
     */
    public final static int PAYMENTMETHOD_WECHAT=100;
    /**
     * The ints 100 and 99 name the method here, while PAYMENT_WECHAT, PAYMENT_ALIPAY and
     * PAYMENT_PURSEBALANCE use the Strings "1" to "3"; the two sets are not interchangeable.
     * PAYMENTMETHOD_WECHAT (100) also equals RESULT_TOKENILLEGAL and TYPE_NICKNAME.
     */
    public final static int PAYMENTMETHOD_ALIPAY=99;


    /**
     * INFO_CHANGTIME (4000) and AUTOCHANGE_TIME (6000) are separate interval values, and neither
     * changes the other.
     */
    public static final int AUTOCHANGE_TIME=6000;//自动轮播时间

    /**
     * Not final and not initialized, so it reads 0 until some caller assigns it. After that, every
     * reader shares the assigned value.
     */
    public static int MAXNUM_PHOTO;//图片数量

    public final static String PAYMENT_WECHAT="1";//微信支付
    public final static String PAYMENT_ALIPAY="2";//支付宝支付
    public final static String PAYMENT_PURSEBALANCE="3";//钱包余额支付

    /**
     * These status codes are Strings, so they are compared with equals() as text, not as numbers.
     */
    public final static String PAYRESULT_ALIPAY_SUCCESS="9000";//支付宝支付成功
    public final static String PAYRESULT_ALIPAY_CANCLE="6001";//支付宝支付取消

    /*Fragment*/
    public static final int FRAGMENT_CARUU = 11;
    public static final int FRAGMENT_HOME = 10;
    /*更新自定义广播*/
    public static final int FRAGMENT_UPDATE_USERINFO=16;//更新个人信息
    public static final int FRAGMENT_UPDATE_USERINFO_MINE=17;//车主端构造完毕更新数据
    public static final int FRAGMENT_UPDATE_CITY=18;//城市变动
    public static final int FRAGMENT_REFERCODE=19;//修改推荐码


    public final static String TYPE_REGISTER="1";

    /*跳转页面类型*/
    public final static String TYPE_ONE_INFO="1";
    public final static String TYPE_TWO_INFO="2";
    public final static String TYPE_THREE_INFO="3";
    public final static String TYPE_FOUR_INFO="4";
    public final static String TYPE_FIVE_INFO="5";
    public final static String TYPE_SIX_INFO="6";
    public final static String TYPE_SEVEN_INFO="7";
    public final static String TYPE_ZERO_INFO="0";

    public final static String ACTIVITY_ENROLMENT="报名中";
    public final static String ACTIVITY_ENROLMENTCOMPLETED="报名结束";
    public final static String ACTIVITY_NOTSTARTED="未开始";

    public static final String TYPE_FORGETPASSWORD="2";
    /*商家类型*/
    public final static String SHOPTYPE_PARTS="1";//商家
    public final static String SHOPTYPE_LIFE="2";//生活
    /***************************商家详情相关*******************************/
    public final static String DISCOUNT_ORDINARY="1.0";//普通会员


    public static final String SYSTEMTYPE_ANDROID="Android";


    public static final String TYPE_PAYRESULT_SUCCESS="0";
    public static final String TYPE_PAYRESULT_FAIL="-1";

    /*弹框结果*/
    public static final int PAYRESULT_CANCEL=89;
    /**
     * The codes are not ordered by meaning: FAIL is 87, SUCCESS 88 and CANCEL 89. A range check
     * such as < 88 would single out only the fail code.
     */
    public static final int PAYRESULT_FAIL=87;
    public static final int PAYRESULT_SUCCESS=88;

    /**
     * Only 0 and 2 are defined here, so a service code of 1 matches neither constant.
     */
    public static final int SERVICE_MAINTENANCE = 0;//保养服务
    public static final int SERVICE_CARWASH = 2;//洗车服务
}

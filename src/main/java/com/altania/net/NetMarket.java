package com.altania.net;

/**
 * Server endpoint table. Each ACTION_ constant is the index of its path in NETAPI_URLS, so the two
 * must change together.
 */
public class NetMarket {
	/**
	 * Every path below starts with "/" and has no host, so this base has no trailing slash.
	 */
	public static final String BASE_URL = "https://www.app.carservice.example";
	/**
	 * Values run 0 to 82 with no gaps. A new action gets the next number, and its path goes at the
	 * same position in NETAPI_URLS.
	 */
	public static final int ACTION_USERLOGIN = 0;// 0 用户登录
	public static final int ACTION_USERREGISTER = 1;// 1 用户注册
	public static final int ACTION_SENDSMS = 2;//2 发送短信
	public static final int ACTION_UPDATEUSERPASSWORD = 3;//3 忘记密码更新密码
	public static final int ACTION_USERPROTOCOL_REGISTER = 4;//4 用户注册协议
	public static final int ACTION_CHECKVERSION = 5;//5 版本检测
	public static final int ACTION_HOMEDETAIL = 6;//6 首页数据
	public static final int ACTION_LOGINOUT = 7;//7 安全退出
	public static final int ACTION_USHOP = 8;//8 获取U商店数据
	public static final int ACTION_PUBLISHMESSAGE = 9;//9 发布发帖消息
	public static final int ACTION_FRIENDMESSAGE = 10;//10 发帖消息
	public static final int ACTION_ACTIVITYQUERY = 11;//11 活动查询
	public static final int ACTION_PRIVACYPOLICY = 12;//12 隐私政策
	public static final int ACTION_NEWSLIST = 13;//13  当前用户消息列表数据
	public static final int ACTION_UPDATENEWSVOLUMN = 14;//14  修改当前用户消息列表数据
	public static final int ACTION_QUERYSERVETYPE = 15;//15 查询服务体类型
	public static final int ACTION_SELECTMERCHANTBYTYPE = 16;//16 查询同一类型服务体
	public static final int ACTION_SELECTMERCHANTBYID = 17;//17 查询服务体详细信息
	public static final int ACTION_BUYSERVICE = 18;//18 购买服务体
	public static final int ACTION_QUERYPRODUCTLIST = 19;//19 查询产品列表
	public static final int ACTION_CHANGEUSERPASSWORD = 20;//20 修改用户密码
	public static final int ACTION_BINDBANKCARD = 21;//21 绑定银行卡
	public static final int ACTION_MINEWALLET = 22;//22 我的钱包
	public static final int ACTION_MINEORDER = 23;//23 我的订单
	public static final int ACTION_VALIDSMS = 24;//24 验证短信
	public static final int ACTION_UPDATEPAYPASSWORD = 25;//25 设置/修改/找回 支付密码
	public static final int ACTION_REALNAMEAUTHENTICATION = 26;//26 实名认证/实名认证信息
	public static final int ACTION_QUERYEXPENDBILLLIST = 27;//27  钱包资金/充值账单开支明细
	public static final int ACTION_FEEDBACK = 28;//28  用户反馈
	public static final int ACTION_UPDATEUSERINFO = 29;//29 修改用户信息（个性签名，性别，昵称，头像等）
	public static final int ACTION_QUERYORDERDETAIL = 30;//30  获取某个订单详细信息
	public static final int ACTION_CIRCLELIST = 31;//31  U圈列表
	public static final int ACTION_RECHARGEAMOUNT = 32;//32  充值金额
	public static final int ACTION_MINEBANKCARDLIST = 33;//33  我的银行卡列表明细
	public static final int ACTION_QUERYHOTTRENDS = 34;//34  查询热门动态
	public static final int ACTION_JOINTHECIRCLE = 35;//35  加入/退出/查询是否已加入圈子
	public static final int ACTION_QUERYLEVELUP = 36;//36  查询等级提升
	public static final int ACTION_LEVELUP = 37;//37  等级提升
	public static final int ACTION_FINDPAYPASSWORD = 38;//38  找回支付密码
	public static final int ACTION_MINE = 39;//39  获取个人信息
	public static final int ACTION_BUYPRODUCT = 40;//40  购买商品
	public static final int ACTION_QUERYFORUM = 41;//41  查询各个版块信息
	public static final int ACTION_QUERYFORUMPOSTS = 42;//42  查询某个版块下面的帖子
	public static final int ACTION_NEWFORUMPOSTS = 43;// 43  查询最新帖子
	public static final int ACTION_PERSONALDYNAMICS = 44;//44  查询个人动态
	public static final int ACTION_UPDATEMINEFORUMPIC = 45;//45  修改我的相册里面的图片
	public static final int ACTION_CHANGEHEADPHOTO = 46;//46  修改头像
	public static final int ACTION_CONTINUEPAYORDER = 47;//47  继续支付订单
	public static final int ACTION_COMPLETEORDERRECORD = 48;//48  查询完成订单表
	public static final int ACTION_DELETEORDER = 49;//49 删除订单
	public static final int ACTION_MINEPROMOTE = 50;//50 我的推广
	public static final int ACTION_PROBLEMLIST = 51;//51 常见问题列表
	public static final int ACTION_MERRYUSERINFO = 52;//52 查询转账/提现用户信息
	public static final int ACTION_SELECTBANKLIST = 53;//53 查询提现银行名称列表
	public static final int ACTION_KITING = 54;//54 提现
	public static final int ACTION_MERRYREFERRER = 55;//55 转账
	public static final int ACTION_CHECKPAYPASSWORD = 56;//56 查询支付密码
	public static final int ACTION_UPDATEPOSTSUP = 57;//57 更新某个帖子点赞
	public static final int ACTION_SELECTONEPOST = 58;//58 查询某个帖子详情
	public static final int ACTION_INSERTPOSTREV = 59;//59 新增某个帖子评论
	public static final int ACTION_SELECTREV = 60;//60 查询评论详情
	public static final int ACTION_UPDATEREVSUP = 61;//61 更新某个评论的点赞
	public static final int ACTION_NEARFORUMPOSTS = 62;//62 查询身边帖子
	public static final int ACTION_QUERYMYFORUM = 63;//63 查询我购买了的版块
	public static final int ACTION_SELECTFORUMFC = 64;//64 某个版块信息及是否粉丝信息
	public static final int ACTION_REMOVEFORUMFOCUS = 65;//65 取消关注某个版块
	public static final int ACTION_DELETEFORUMPOSTS = 66;//66 删除某个帖子
	public static final int ACTION_SELECTMERCHANTBT = 67;//67 根据商铺名模糊查询商铺
	public static final int ACTION_SCANMCCODE = 68;//68 扫入口密钥码申请车辆信息查看
	public static final int ACTION_MINEMCINFO = 69;//69 获取我的车辆信息
	public static final int ACTION_GETMOVECARCODE = 70;//70 移动端获取密钥码
	public static final int ACTION_SETAXNPHONE = 71;//71 插入或更新推送给那个手机
	public static final int ACTION_SETISANX = 72;//72 安心锁的打开或关闭
	public static final int ACTION_SETISMAY = 73;//73 防误锁的打开或关闭
	public static final int ACTION_QUERYBRANDLIST = 74;//74 查询车辆品牌列表
	public static final int ACTION_QUERYJUNIORLIST = 75;//75 查询某品牌的车系
	public static final int ACTION_QUERYSPECIFICLIST = 76;//76 查询某车系的车款
	public static final int ACTION_MINEVEHICLELIST = 77;//77 我的车辆列表
	public static final int ACTION_INSERTVEHICLE = 78;//78 添加车辆
	public static final int ACTION_USEVEHICLE = 79;//79 设为使用中的车辆
	public static final int ACTION_DELETEVEHICLE = 80;//80 删除车辆
	public static final int ACTION_UPDATEVEHICLE = 81;//81 修改车辆信息
	public static final int ACTION_RECOGNIZEVEHICLELICENSE = 82;//82 行驶证识别

	/**
	 * Order is the contract, because lookups go by position. Inserting or removing an entry shifts
	 * every later index and sends those calls to the wrong path. The length must stay
	 * ACTION_RECOGNIZEVEHICLELICENSE + 1, which is 83 entries. Entries 4 and 12 are HTML documents
	 * under /doc/, not /icaruu/app/ endpoints. Entry 82 takes the licence photos without a sign and
	 * answers in the recognition service's own form ({"cards":[...]}), not {code, msg, data}.
	 */
	public static final String[] NETAPI_URLS = {
			"/icaruu/app/enc/user/userLogin",//0 登录
			"/icaruu/app/enc/user/signUpUser",//1 注册
			"/icaruu/app/enc/common/sms",//2 发送短信
			"/icaruu/app/enc/user/updateUserPassword",//3 更新用户密码
			"/doc/zcxy.html",//4 用户注册协议
			"/icaruu/app/common/checkVersion",//5 版本检测
			"/icaruu/app/auth/main/index",//6 首页数据
			"/icaruu/app/user/loginOut",//7 安全退出
			"/icaruu/app/auth/mall/index",//8 查询商城首页数据
			"/icaruu/app/auth/forumPosts/publishMessage",//9 发布发帖消息
			"/icaruu/app/auth/forumPosts/queryMineForumPosts",//10 发帖消息
			"/icaruu/app/auth/activity/activityQuery",//11 活动查询
			"/doc/yszc.html",//12 隐私政策
			"/icaruu/app/auth/news/queryNewsList",//13  当前用户消息列表数据
			"/icaruu/app/auth/news/updateNewsVolumn",//14 修改当前用户消息列表数据
			"/icaruu/app/auth/serve/queryServeType",//15 查询服务体类型
			"/icaruu/app/auth/serve/selectMerchantByType",//16 查询同一类型服务体
			"/icaruu/app/auth/serve/selectMerchantByMerchantId",//17 查询服务体详细信息
			"/icaruu/app/auth/order/buyServe",//18 购买服务体
			"/icaruu/app/auth/mall/queryProductList",//19 查询商品
			"/icaruu/app/enc/auth/user/updateUserPasswordByUID",//20 修改用户密码
			"/icaruu/app/auth/wallet/bindBankCard",//21 绑定银行卡
			"/icaruu/app/auth/wallet/mineWallet",//22 我的钱包
			"/icaruu/app/auth/order/mineOrder",//23 我的订单
			"/icaruu/app/enc/common/validSms",//24 验证短信
			"/icaruu/app/auth/user/updatePayPassword",//25 设置/修改/找回 支付密码
			"/icaruu/app/enc/auth/user/bindCertNo",//26 实名认证/实名认证信息
			"/icaruu/app/auth/wallet/queryExpendBillList",//27  钱包资金/充值账单开支明细
			"/icaruu/app/auth/couple/insertCouple",//28  用户反馈表
			"/icaruu/app/auth/user/updateUserInfo",//29 修改用户信息（个性签名，性别，昵称，头像等）
			"/icaruu/app/auth/order/queryOrder",//30 查询单个订单信息
			"/icaruu/app/auth/forum/queryTJForum",//31  车友推荐
			"/icaruu/app/auth/order/rechargeAmount",//32 充值金额
			"/icaruu/app/auth/wallet/mineBankCardList",//33 我的银行卡列表明细
			"/icaruu/app/auth/forumPosts/queryHForumPosts",//34 查询热门动态
			"/icaruu/app/auth/forum/insertForumFocus",//35 加入/退出/查询是否已加入圈子
			"/icaruu/app/auth/order/queryLevelUp",//36 查询等级提升
			"/icaruu/app/auth/order/levelUp",//37 等级提升
			"/icaruu/app/auth/user/findPayPassword",//38  找回支付密码
			"/icaruu/app/auth/user/mine",//39 获取个人信息
			"/icaruu/app/auth/order/buyProduct",//40 购买商品
			"/icaruu/app/auth/forum/queryForum",//41 查询各个版块信息
			"/icaruu/app/auth/forumPosts/queryForumPosts",//42 查询某个版块下面的帖子
			"/icaruu/app/auth/forumPosts/queryNForumPosts",// 43  查询最新帖子
			"/icaruu/app/auth/forumPosts/queryMineForumInfo",//44  查询个人动态
			"/icaruu/app/auth/user/updateMineForumPic",//45  修改我的相册里面的图片
			"/icaruu/app/auth/user/updateMinePic",//46  修改头像
			"/icaruu/app/auth/order/continuePayOrder",//47  继续支付订单
			"/icaruu/app/auth/order/completeOrderRecord",//48  查询完成订单表
			"/icaruu/app/auth/order/deleteOrder",//49 删除订单
			"/icaruu/app/auth/user/minePromote",//50 我的推广
			"/icaruu/app/auth/problem/problemList",//51 常见问题列表
			"/icaruu/app/auth/user/merryUserInfo",//52 查询转账/提现用户信息
			"/icaruu/app/auth/wallet/selectBankList",//53 查询提现银行名称列表
			"/icaruu/app/auth/wallet/kiting",//54 提现
			"/icaruu/app/auth/user/merryReferrer",//55 转账
			"/icaruu/app/auth/user/checkPayPassword",//56 查询支付密码
			"/icaruu/app/auth/forumPosts/updatePostSup",//57 更新某个帖子点赞
			"/icaruu/app/forumPosts/selectOnePost",//58 查询某个帖子详情
			"/icaruu/app/auth/forumPosts/insertPostRev",//59 新增某个帖子评论
			"/icaruu/app/forumPosts/selectRev",//60 查询评论详情
			"/icaruu/app/auth/forumPosts/updateRevSup",//61 更新某个评论的点赞
			"/icaruu/app/auth/forumPosts/queryNearForumPosts",//62 查询身边帖子
			"/icaruu/app/auth/forum/queryMyForum",//63 查询我购买了的版块
			"/icaruu/app/auth/forum/selectForumFC",//64 某个版块信息及是否粉丝信息
			"/icaruu/app/auth/forum/removeForumFocus",//65 取消关注某个版块
			"/icaruu/app/auth/forumPosts/deleteForumPosts",//66 删除某个帖子
			"/icaruu/app/auth/serve/selectMerchantBT",//67 根据商铺名模糊查询商铺
			"/icaruu/app/auth/axn/scanMCCode",//68 扫入口密钥码申请车辆信息查看
			"/icaruu/app/auth/axn/mineMCInfo",//69 获取我的车辆信息
			"/icaruu/app/auth/axn/reCall",//70 移动端获取密钥码
			"/icaruu/app/auth/axn/setAxnPhone",//71 插入或更新推送给那个手机
			"/icaruu/app/auth/axn/setIsAnx",//72 安心锁的打开或关闭
			"/icaruu/app/auth/axn/setIsMay",//73 防误锁的打开或关闭
			"/icaruu/app/auth/vehicle/queryBrandList",//74 查询车辆品牌列表
			"/icaruu/app/auth/vehicle/queryJuniorList",//75 查询某品牌的车系
			"/icaruu/app/auth/vehicle/querySpecificList",//76 查询某车系的车款
			"/icaruu/app/auth/vehicle/mineVehicleList",//77 我的车辆列表
			"/icaruu/app/auth/vehicle/insertVehicle",//78 添加车辆
			"/icaruu/app/auth/vehicle/useVehicle",//79 设为使用中的车辆
			"/icaruu/app/auth/vehicle/deleteVehicle",//80 删除车辆
			"/icaruu/app/auth/vehicle/updateVehicle",//81 修改车辆信息
			"/icaruu/app/common/recognizeVehicleLicense",//82 行驶证识别
	};
}

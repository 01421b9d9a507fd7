/*
 * Adds display, author and ad fields to BaseArticle and fills them from a server JSON object.
 * readFromJson reads each key with the org.json opt methods, so absent keys leave zero or empty
 * values instead of throwing. It then applies fallbacks for blank names, picks one of five
 * built-in advertiser entries at random and splits the image list. getScore formats mScore for
 * display, and clone copies the article fields from another instance.
 */
package com.valvaren.leader.obj;

import com.valvaren.leader.utils.Util;

import java.util.Random;

import org.json.JSONObject;

public class Article extends BaseArticle {
    private static final long serialVersionUID = -8863903490595256109L;
    public String mDomain; //领域
    public long mAuthor;
    public String mAuthorNick;
    public String mAuthorIcon;
    public int mAuthorLv; //文豪级别
    public long mAuthorNo;

    public int mAwayFromFirst;
    public long mScore;
    public int mRemark;
    public long mDate;
    public String mDateStr;
    public String mImg;
    public String mIntro;
    public String mContent;
    public int mPrice; //价格
    public boolean mHasGet; //是否已经领取过某种东西
    public boolean mHasSign; //是否签约

    public boolean isAd;//是否广告
    public YhqBean coupon;// 红包
    public int type; // 类型

    public String adCompany;// 广告商公司
    public String clubContent;// 公会描述
    public String clubIcon;// 公会图标
    public long clubCreateTime;// 公会创建时间
    public long signCount;  //已签约人数

    public Article() {}

    /**
     * Copies only the id, domain id and title from the given base; every other field keeps its
     * default until readFromJson or clone fills it.
     */
    public Article(BaseArticle article) {
        mId = article.mId;
        mDomainId = article.mDomainId;
        mTitle = article.mTitle;
    }

    /**
     * Formats the same way as in Active: plain digits below 10000, then one truncated decimal with
     * 万 or 亿. For example, 123456789 gives 123456789 % 100000000 / 10000000 = 2, so "1.2亿".
     */
    public String getScore()
    {
        String score = "";
        if(mScore < 10000) {
            score = mScore + "";
        }
        else if(mScore < 100000000) {
            int word = (int)(mScore % 10000 / 1000);
            if(word == 0) {
                score = (mScore / 10000) + "万";
            }
            else {
                score = (mScore / 10000) + "." + word + "万";
            }
        }
        else {
            int yi = (int)(mScore % 100000000 / 10000000);
            if(yi == 0) {
                score = (mScore / 100000000) + "亿";
            }
            else {
                score = (mScore / 100000000) + "." + yi + "亿";
            }
        }
        return score;
    }

    public void readFromJson(JSONObject jobj) {
        mId = jobj.optLong("id");
        mTitle = jobj.optString("title");

        //兼容后台的文章数据
        String str = jobj.optString("brief", "暂无介绍");
        // A missing brief gets the placeholder through the fallback, and an empty brief is
        // replaced here too; otherwise line breaks become two spaces, so "a\nb" is shown as "a
        // b".
        if(str.length() == 0) {
            str = "暂无介绍";
        }
        else {
            str = str.replace("\n", "  ");
        }
        mIntro = str;

        mRemark = jobj.optInt("commentCount");
        mScore = jobj.optLong("score");
        mAwayFromFirst = jobj.optInt("awayFromFirst");

        mDomain = jobj.optString("circleName", "");
        // An empty name or the text "null" counts as no circle name, so the source name is used
        // instead; the author nickname below follows the same rule with fromAuthor.
        if(mDomain == null || mDomain.length() == 0 || mDomain.equals("null")) {
            mDomain = jobj.optString("fromSource", "");
        }
        mAuthor = jobj.optLong("author");
        mAuthorNick = jobj.optString("authorNickname", "");
        if(mAuthorNick == null || mAuthorNick.length() == 0 || mAuthorNick.equals("null")) {
            mAuthorNick = jobj.optString("fromAuthor", "");
        }
        mAuthorIcon = jobj.optString("authorIcon");
        mAuthorNo = jobj.optLong("contributionNo");
        mAuthorLv = jobj.optInt("authorRank");
        mDate = jobj.optLong("publishTime");
        signCount = jobj.optLong("signCount");

        mDomainId = jobj.optLong("circle");
        mDateStr = jobj.optString("strCreatedTime");
        // This check runs after the fallback, so it catches a fromSource of "null" and replaces it
        // with Util.mDomainMain.
        if(mDomain.equals("null")) {
            mDomain = Util.mDomainMain;
        }

        // 广告数据，随机选取一家
        int a = new Random().nextInt(5);
        // nextInt(5) returns 0 to 4, so exactly one branch runs on every call and overwrites
        // adCompany, clubIcon, clubCreateTime, clubContent and clubId. Parsing the same JSON twice
        // can therefore pick a different advertiser.
        if (a == 0) {
            adCompany = "青禾科创";
            clubIcon = "/images/unionclub/201908/logo1.png";
            clubCreateTime = 1542297600000l;
            clubContent = " 青禾科创集团（简称：青禾科创）成立于2016年9月，是一家专注于家庭智能硬件互联网产品，充满人情味的互联网公司。青禾科创坐落于示例科技园，集高新技术的研发高新技术企业的孵化、创新人才的吸纳与培育于一体的国家级大学科技园，公司内部汇聚了一大批“敢于冒险、勇于创新、富有 激情、力战浮躁”的创新性人才。\n青禾共享服务平台，是专门为青禾科创产品用户（和下属企业-----林溪电器产品用户）提供长期在线服务平台，它将为每位青禾用户提供超值服务和更广阔的选择。\n\n我们核心团队均有10年以上移动互联网及智能硬件经验，锻造过数款千万级用户产品，我\n们是一只在市场大环境下有生存能力，并不断追求创新和探索前沿科技的团队。";
            clubId = "12";
        }
        else if (a == 1) {
            adCompany = "林溪电器";
            clubIcon = "/images/unionclub/201908/logo2.png";
            clubCreateTime = 1542297600000l;
            clubContent = "2014年7月examplebrand品牌创立，创始人李明与其联合创始人、研发总监赵华，将智能除菌系列的第一个产品瞄准了冰箱，2014年12月智能冰箱宝诞生，一款用作于冰箱内部智能除菌的机器人首测版诞生——智能冰箱宝，此后，智能冰箱宝冰开始了漫长的测试与更改。2015年8月智能冰箱宝双模式杀菌研发成功，普通杀菌模式用于灭杀空气中的病菌；而深度杀菌模式则专门针对冰箱内壁、隔板表面上的病菌灭杀。经广州微生物检验中心权威检测，智能冰箱宝有效除菌率最终达到了96.26%，2015年9月智能冰箱宝超长续航能力设计完成智能冰箱宝最终确定的续航时间为60天以上，即每次充电1—2小时，使用时可长达到60天到90天。2015年10月智能冰箱宝首发智能冰箱宝在经过15个月的精心准备下，正式进入智能除菌领域，开始为4亿国人的冰箱保驾护航。";
            clubId = "13";
        }
        else if (a == 2) {
            adCompany = "北岭文化";
            clubIcon = "/images/unionclub/201908/logo3.png";
            clubCreateTime = 1542297600000l;
            clubContent = "北岭阅读网致力于为海内外读者提供国内外优秀发行期刊的在线订阅服务，为学术工作者提供学术文献，外文文献，学位论文，报纸，工具书等各位资源统一检索、统一导航、在线阅读和下载服务的在线服务平台。目前收录杂志各类杂志四千余种，是国内较大的几个数据库平台之一，得到了国内外学者、同行的认可。";
            clubId = "14";
        }
        else if (a == 3) {
            adCompany = "远帆数码";
            clubIcon = "/images/unionclub/201908/logo4.png";
            clubCreateTime = 1542297600000l;
            clubContent = "远帆数码集团云推广团队拥有多年研发经验，针对各类型企业需要，开发不同类似的会员系统，结合客户经验累积，开发一整套云站推广系统，单纯为客户完成会员系统的建立，更为客户解决后端推广营销，打造企业移动端营销平台，实现最佳的合作互利商业模式。";
            clubId = "15";
        }
        else if (a == 4) {
            adCompany = "小橡树乐园";
            clubIcon = "/images/unionclub/201908/logo5.png";
            clubCreateTime = 1542297600000l;
            clubContent = "小橡树早教集团，旗下主要运营【小橡树乐园】品牌，专注于做“社区里的宝宝大本营”。现在主要为社区里的宝宝提供“亲子课程”、“保育课程”和“优选课程”三类服务。\n\n我们立志于改变中国早期教育的环境，让宝宝们有更精彩丰富的童年。现在先从儿童的活动做起，再逐步推广家长培训、家庭教育，并建立师资力量进行专业化的儿童发展研究。";
            clubId = "16";
        }

        try {
            String img = jobj.optString("image");
            // Comma-separated image paths become mImgs, so "a.png,b.png" gives two entries; a
            // missing, empty or "null" value leaves mImgs untouched. The catch lets parsing
            // continue, so mPrice is still read.
            if(img != null && img.length() > 0 && !img.equals("null")) {
                mImgs = img.split(",");
                if (mImgs == null)
                    mImgs = new String[]{img};
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        mPrice = jobj.optInt("readCoinCount");
    }

    /**
     * A null source is ignored. Base fields are copied through super.clone first. isAd, coupon,
     * type, signCount and the ad and club fields are not copied, so they keep this instance's
     * values.
     */
    public void clone(Article art) {
        if(art == null)
            return;
        super.clone(art);
        mScore = art.mScore;
        mRemark = art.mRemark;
        mAwayFromFirst = art.mAwayFromFirst;
        mImg = art.mImg;
        mIntro = art.mIntro;
        mContent = art.mContent;
        mDomain = art.mDomain;
        mAuthor = art.mAuthor;
        mAuthorNick = art.mAuthorNick;
        mAuthorIcon = art.mAuthorIcon;
        mAuthorLv = art.mAuthorLv;
        mAuthorNo = art.mAuthorNo;
        mDate = art.mDate;
        mPrice = art.mPrice;
        mDateStr = art.mDateStr;
        mHasGet = art.mHasGet;
        mHasSign = art.mHasSign;
    }
}

/*
 * Shows the shops of one domain and category in a pull-to-refresh list, filled first from a file
 * cache and then from the server. onCreate loads the cached list into the adapter, then starts a
 * TaskBase that runs a ParserShops at offset 0. Scrolling to the bottom requests the next page at
 * an offset equal to the current row count, and pull-to-refresh restarts at offset 0. Every task
 * reports to one finish listener, which clears the list for an offset-0 result, appends the rows
 * and rewrites the cache under the same domain_category key. One domain id skips the server and
 * shows a built-in list instead.
 */
package com.valvaren.leader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.valvaren.leader.adapter.AdapterShop;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.obj.ShopBase;
import com.valvaren.leader.parser.ParserShops;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.utils.TaskBase;
import com.valvaren.leader.utils.Util;
import com.valvaren.leader.views.ZBaseTitle;
import com.valvaren.leader.views.ZRefreshLayout;

public class ShopCategoryActivity extends BaseActivity implements Handler.Callback {
	
	
	private ZBaseTitle mTitle;
	private Button mShopAdd;
	private ZRefreshLayout mRefreshLayout;
	private ListView mListView;
	private AdapterShop mAdapter;
	
	/**
	 * The scroll listener reuses this instance for page requests. Each refresh replaces it with a
	 * new one.
	 */
	private ParserShops mParserShops;
	/**
	 * Holds only the first-load and refresh tasks, so a refresh can stop them. Page tasks started
	 * on scroll are not stored here.
	 */
	private TaskBase mTaskBase;
	
	/**
	 * Both ids come from the launching intent. onCreate finishes the activity unless the domain id
	 * is at least 0 and the category id is above 0.
	 */
	private long mDomainId;
	private long mCategoryId;
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.base_title_btn_left:
				finish();
				break;
			// Opens TextActivity with type 3. Nothing is read back from it, so the list is not
			// reloaded on return.
			case R.id.act_shop_category_shop_add:
			{
				Intent intent = new Intent(ShopCategoryActivity.this, TextActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ShopCategoryActivity.this, ShopActivity.class);
			// The position is used directly as an index into the adapter's list, so the row's
			// ShopBase is handed to ShopActivity under the key "shop".
			intent.putExtra("shop", mAdapter.mShops.get(position));
			startActivity(intent);
		}
	};
	
	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// More rows load only when scrolling has stopped, the last row is visible and the
				// layout reports no load in progress. This keeps repeated idle events from
				// starting duplicate page requests.
				if (mDomainId >= 0 && mListView.getLastVisiblePosition() >= mListView.getCount() - 1 && !mRefreshLayout.mIsLoading()) {
					// The server total decides whether more pages exist. For example, with a page
					// size of 20, 20 rows shown and a total of 45, the next request starts at
					// offset 20; once 45 rows are shown, nothing more is requested.
					if (mAdapter.mShops.mTotal > mAdapter.mShops.size()) {
						mParserShops.setInfo(mDomainId, mCategoryId, mAdapter.mShops.mPageSize, mAdapter.mShops.size());
						
						TaskBase task = new TaskBase(ShopCategoryActivity.this, mParserShops, mFinishListener);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
						// The loading indicator is shown until onFinish calls show(false, ...),
						// whatever the result.
						mRefreshLayout.show(true, mAdapter.mShops);
					}
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	private ZRefreshLayout.OnRefreshListener mRefreshListener = new ZRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			// The running first-load or refresh task is stopped before a new one starts. onFinish
			// ignores any result that arrives with isStop set.
			if (mTaskBase != null) {
				mTaskBase.stop();
				mTaskBase = null;
			}
			
			mParserShops = new ParserShops();
			// Offset 0 asks for the first page, so onFinish will replace the rows instead of
			// appending to them.
			mParserShops.setInfo(mDomainId, mCategoryId, mAdapter.mShops.mPageSize, 0);
			mTaskBase = new TaskBase(ShopCategoryActivity.this, mParserShops, mFinishListener);
			mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};
	
	private TaskBase.OnTaskFinishListener mFinishListener = new TaskBase.OnTaskFinishListener() {
		
		@Override
		public void onFinish(int result, boolean isStop, TaskBase.Parser parser) {
			// Only a successful result (result 0) that was not cancelled changes the list. In every
			// other case the current rows stay and the loading state is cleared.
			if (result == 0 && !isStop) {
				ParserShops task = (ParserShops) parser;
				// An offset-0 result is a full reload, so the old rows, including any loaded from
				// the cache, are dropped first. Later pages are appended after the existing rows.
				if (task.mOffset == 0) {
					mAdapter.mShops.clear();
				}
				
				// Marks the list as server data. onCreate sets this flag to true when the rows
				// come from the cache file.
				mAdapter.mShops.mIsLocal = false;
				mAdapter.mShops.mTotal = task.mTotal;
				mAdapter.mShops.addAll(task.mShops);
				mAdapter.notifyDataSetChanged();
				mRefreshLayout.show(false, mAdapter.mShops);
				// Only the first page is written to the cache, under the same path that onCreate
				// reads. Appended pages are kept in memory only.
				if (task.mOffset == 0) {
					Util.saveFile(mAdapter.mShops, Util.PATH_SHOPS + task.mDomain + "_" + task.mCategory);
				}
			} else {
				mRefreshLayout.show(false, mAdapter.mShops);
			}
		}
	};
	
	private BroadcastReceiver mDownBR = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is not inspected. Any shop-icon broadcast just posts message 100 to
			// the handler, which redraws the list.
			mHandler.sendEmptyMessage(100);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop_category);
		
		mDomainId = getIntent().getLongExtra("domain_id", -1);
		mCategoryId = getIntent().getLongExtra("category_id", -1);
		// A missing extra falls back to -1. For example, no domain_id gives -1, so the activity
		// finishes before the receiver is registered.
		if (mDomainId < 0 || mCategoryId <= 0) {
			finish();
			return;
		}

		// Sets the handler field used by the broadcast receiver. It must be set before
		// registerReceiver, because a broadcast could arrive right after registration.
		mHandler = new Handler(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valvaren.SHOP_ICON");
		registerReceiver(mDownBR, filter);
		
		mTitle = (ZBaseTitle) findViewById(R.id.act_shop_category_title);
		
		mShopAdd = (Button) findViewById(R.id.act_shop_category_shop_add);
		
		mRefreshLayout = (ZRefreshLayout) findViewById(R.id.act_shop_category_list_refresh);
		mListView = mRefreshLayout.getListView();
		
		mTitle.setOnClickListener(mClickListener);
		mShopAdd.setOnClickListener(mClickListener);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnScrollListener(mScrollListener);
		
		mAdapter = new AdapterShop(this);
		try {
			// Loads the list cached by an earlier offset-0 load. A null result means there is no
			// cache, so an empty list is used.
			mAdapter.mShops = (MyList<ShopBase>) Util.readObjectFile(Util.PATH_SHOPS + mDomainId + "_" + mCategoryId);
			if (mAdapter.mShops == null) {
				mAdapter.mShops = new MyList<ShopBase>();
			} else {
				mAdapter.mShops.mIsLocal = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mListView.setAdapter(mAdapter);
		
		mTitle.setText(getIntent().getStringExtra("name"));
		// Shows the loading state while the first request runs. The built-in branch below clears
		// it again at once.
		mRefreshLayout.show(true, mAdapter.mShops);
		
		// This domain uses a built-in list and is not loaded from the server
		if (mDomainId == 1000000) {
			// For this domain the title from the intent is replaced, and the built-in entries are
			// added only when no cached rows were read.
			mTitle.setText("湖南博物馆大全");
			if (mAdapter.mShops.size() == 0) {
				ShopBase shop1 = new ShopBase();
				shop1.mName = "湖南省博物馆";
				shop1.mIcon = "http:/192.168.3.53/zz1.png";
				shop1.mIntro = "湖南省博物馆位于历史文化名城长沙，筹建于1951年，1956年正式对外开放，是湖南省最大的历史艺术博物馆，也是首批国家一级博物馆、中央地方共建国家级重点博物馆、全国优秀爱国主义教育示范基地和湖南省AAAA级旅游景点。";
				shop1.mTel = "0000-00000000";
				mAdapter.mShops.add(shop1);
				ShopBase shop2 = new ShopBase();
				shop2.mName = "湖南省科技馆";
				shop2.mIcon = "http:/192.168.3.53/zz2.png";
				shop2.mIntro = "湖南省科技馆地处芙蓉路与杉木冲路交会处，设有主题展厅有“制造天地”、“材料空间”、“能源世界”、“信息港湾”、“地球家园”、“生命体验”、“数理启迪”、“太空探索”、“儿童科学乐园”， 以及4D影院9大展馆。";
				shop2.mTel = "0000-00000000";
				mAdapter.mShops.add(shop2);
				ShopBase shop3 = new ShopBase();
				shop3.mName = "湖南省地质博物馆";
				shop3.mIcon = "http:/192.168.3.53/zz3.png";
				shop3.mIntro = "湖南省地质博物馆常年担负全省地质科普、科研、对外交流等任务。属地质专业馆，各类珍贵标本、馆藏展品一万余件，其中无齿芙蓉龙、辉锑矿、白钨矿独具湖南特色。常年对外开放，接待英国、德国瑞典等十多个国家专家来访与交流，是湖南省对外交流的重要窗口。";
				shop3.mTel = "0000-00000000";
				mAdapter.mShops.add(shop3);
				ShopBase shop4 = new ShopBase();
				shop4.mName = "湖南省美术馆";
				shop4.mIcon = "http:/192.168.3.53/zz4.png";
				shop4.mIntro = "湖南省美术馆以弘扬湖湘传统文化，扩大湖南对外影响，促进经济和社会发展为己任。将是我省目前规模最大功能最全的专业美术馆，集美术创作、研究、展览、培训、营销于一体。";
				shop4.mTel = "0000-00000000";
				mAdapter.mShops.add(shop4);
				ShopBase shop5 = new ShopBase();
				shop5.mName = "湖南省工艺美术馆";
				shop5.mIcon = "http:/192.168.3.53/zz5.png";
				shop5.mIntro = "湖南省工艺美术馆是公益性事业单位，拥有数十位国家级、省级工艺美术大师和高级工艺师，专业力量雄厚。湖南省工艺美术馆馆藏作品包括各类石雕、湘绣、木雕、铜瓷窑等。";
				shop5.mTel = "0000-00000000";
				mAdapter.mShops.add(shop5);
				ShopBase shop6 = new ShopBase();
				shop6.mName = "长沙市博物馆";
				shop6.mIcon = "http:/192.168.3.53/zz6.png";
				shop6.mIntro = "长沙市博物馆是湖南省规模最大的地市级博物馆，成立于1986年，其前身为中共湘区委员会旧址陈列馆。包括毛泽东诗词对联书法艺术碑廊、全国重点文物保护单位中共湘区委员会旧址暨毛泽东、杨开慧故居、清水塘、毛泽东塑像广场等部分。";
				shop6.mTel = "0000-00000000";
				mAdapter.mShops.add(shop6);
				ShopBase shop7 = new ShopBase();
				shop7.mName = "湘绣博物馆";
				shop7.mIcon = "http:/192.168.3.53/zz7.png";
				shop7.mIntro = "湖南湘绣博物馆是一座向世人展示湘绣历史与技艺的专业性博物馆。展馆共810平方米，馆藏1200余件，由《湘绣的历史渊源》、《湘绣的崛起》、《当代湘绣撷英》三个主题展厅构成。";
				shop7.mTel = "0000-00000000";
				mAdapter.mShops.add(shop7);
				ShopBase shop8 = new ShopBase();
				shop8.mName = "湖南省开元博物馆";
				shop8.mIcon = "http:/192.168.3.53/zz8.png";
				shop8.mIntro = "湖南省开元博物馆成立于2010年，是收藏家黄彬荣先生创办的集文物、艺术品收藏、宣传、保护、研究、展览及交流为一体的综合性民办博物馆，三大陈列：华夏名匾、中国传统银器馆、中医药古秘方馆。";
				shop8.mTel = "0000-00000000";
				mAdapter.mShops.add(shop8);
				ShopBase shop9 = new ShopBase();
				shop9.mName = "岳阳文庙";
				shop9.mIcon = "http:/192.168.3.53/zz9.png";
				shop9.mIntro = "岳阳文庙也叫岳州文庙、岳州学宫， 是古代祭祀孔子的地方，位于湖南省岳阳市郭亮街岳阳二中西侧，占地1万平方米。北宋庆历六年（1046年）迁建，明代扩建，清代修缮。现存建筑有泮池、状元桥、棂星门、大成门、月台、大成殿、乡贤祠、名宦祠、东西庑房。";
				shop9.mTel = "0000-00000000";
				mAdapter.mShops.add(shop9);
				ShopBase shop10 = new ShopBase();
				shop10.mName = "湘潭县彭德怀纪念馆";
				shop10.mIcon = "http:/192.168.3.53/zz10.png";
				shop10.mIntro = "彭德怀纪念馆于1998年彭德怀诞辰100周年之际建成开馆，是以全国重点文物保护单位——彭德怀故居为依托建立起来的全国唯一一座完整、系统地介绍彭德怀同志生平业绩的传记性专馆。";
				shop10.mTel = "0000-00000000";
				mAdapter.mShops.add(shop10);
				ShopBase shop11 = new ShopBase();
				shop11.mName = "刘少奇纪念馆";
				shop11.mIcon = "http:/192.168.3.53/zz11.png";
				shop11.mIntro = "刘少奇纪念馆位于湖南省宁乡县花明楼镇，是以全国重点文物保护单位——刘少奇故居为依托建立起来的革命纪念馆。占地面积34000平方米，其中建筑面积7000平方米，主要包括故居、纪念馆、铜像等纪念设施。";
				shop11.mTel = "0000-00000000";
				mAdapter.mShops.add(shop11);
				ShopBase shop12 = new ShopBase();
				shop12.mName = "韶山毛泽东同志纪念馆";
				shop12.mIcon = "http:/192.168.3.53/zz12.png";
				shop12.mIntro = "韶山毛泽东同志纪念馆是湖南省韶山管理局直属正处级事业单位，为全国唯一一家系统展示毛泽东主席生平事迹、思想和人格风范的纪念性专题博物馆,包括生平展区、专题展区、旧址群等部分，现馆藏文物、文献、资料6.3万件，其中毛泽东晚年生活遗物6400余件，陈列展览面积16453平方米，为全国优秀爱国主义教育示范基地，国家一级博物馆。";
				shop12.mTel = "0000-00000000";
				mAdapter.mShops.add(shop12);
				ShopBase shop13 = new ShopBase();
				shop13.mName = "长沙简牍博物馆 ";
				shop13.mIcon = "http:/192.168.3.53/zz13.png";
				shop13.mIntro = "长沙简牍博物馆是目前国内外唯一一座集简牍收藏、保护、整理、研究和陈列展示于一体的新型现代化专题博物馆。简牍藏品主要为1996年长沙走马楼出土的14万余枚三国孙吴时期纪年简牍和2003年发现的2万余枚西汉初年纪年简牍。";
				shop13.mTel = "0000-00000000";
				mAdapter.mShops.add(shop13);
				ShopBase shop14 = new ShopBase();
				shop14.mName = "湘乡市曾国藩生平研究馆 ";
				shop14.mIcon = "http:/192.168.3.53/zz14.png";
				shop14.mIntro = "曾国藩生平研究馆是湘乡市开发的重点文化旅游项目，设有《寒窗苦读》、《京师岁月》、《湘军统帅》、《总督南北》、《倡办洋务》、《一代儒宗》、《家教传承》、《流被桑梓》八个展室。研究馆采用文、照、图、物、雕塑相结合的方式，融声、光、电等高科技手段，对曾国藩一生的事功进行了展示，充分展现了湘军文化精髓。";
				shop14.mTel = "0000-00000000";
				mAdapter.mShops.add(shop14);
				ShopBase shop15 = new ShopBase();
				shop15.mName = "九嶷山舜帝陵";
				shop15.mIcon = "http:/192.168.3.53/zz15.png";
				shop15.mIntro = "舜帝陵位于宁远县城南三十公里处的九疑山，是中华民族始祖“五帝”之一——舜帝的陵庙。舜帝陵占地面积5万平方米，分为两个自然院落，九个单体建筑，从外入内有玉带桥，仪门、神道、山门、干门、拜殿、正殿、寝殿、左右厢房、左右碑房和碑廊，三面宫墙环绕；气势恢宏，结构严谨，是我国始祖陵中最高最大的陵，被称为“华夏第一陵”。";
				shop15.mTel = "0000-00000000";
				mAdapter.mShops.add(shop15);
				ShopBase shop16 = new ShopBase();
				shop16.mName = "雷锋纪念馆";
				shop16.mIcon = "http:/192.168.3.53/zz16.png";
				shop16.mIntro = "湖南雷锋纪念馆坐落在湖南省长沙市望城县雷锋镇连绵的丘陵间，是中央、省、市三级爱国主义教育基地和重要的精神文明建设窗口，国家AAA级旅游点。";
				shop16.mTel = "0000-00000000";
				mAdapter.mShops.add(shop16);
				ShopBase shop17 = new ShopBase();
				shop17.mName = "上甘棠博物馆";
				shop17.mIcon = "http:/192.168.3.53/zz17.png";
				shop17.mIntro = "上甘棠博物馆坐落于素有“千年古村”美誉的湖南江永县上甘棠村，占地面积600多平方米，以“永明有甘棠——走进历史文化名村上甘棠”为展览名称。展览内容分三个单元，第一单元为山环水抱，聚族而居；第二单元为读书入仕，耕耘富家；第三单元为湘桂要道，千年古村。明代的文昌阁、明清时期的古民居建筑群、宋至元时期的月陂亭碑刻及铁铺、酒肆、豆腐坊等村内文物古迹被一一“搬”进博物馆内，通过实物、文字、图片、音像等现代化的展示手段，全方位展示古村的村史文化、民俗风情和独特的人文魅力。";
				shop17.mTel = "0000-00000000";
				mAdapter.mShops.add(shop17);
			}
			
			// Nothing is requested from the server here, and no refresh listener is set, so only
			// the built-in or cached rows are shown.
			mRefreshLayout.show(false, mAdapter.mShops);
			return;
		}
		
		// The refresh listener is set only for server-loaded domains. The first load below also
		// uses offset 0, so its result clears the cached rows and rewrites the cache.
		mRefreshLayout.setOnRefreshListener(mRefreshListener);
		mParserShops = new ParserShops();
		mParserShops.setInfo(mDomainId, mCategoryId, mAdapter.mShops.mPageSize, 0);
		mTaskBase = new TaskBase(ShopCategoryActivity.this, mParserShops, mFinishListener);
		mTaskBase.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	protected void onDestroy() {
		try {
			// The early finish in onCreate leaves the receiver unregistered, and
			// unregisterReceiver throws in that case, so the exception is caught and ignored.
			unregisterReceiver(mDownBR);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.what is not checked, so every message redraws the whole list so that rows can pick
		// up newly available icons.
		mAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void changeSkin() {
		Drawable back = null;
		int color = 0;
		
		// A skin value of 0 counts as not set. A color that is exactly 0 therefore leaves the
		// default title background and text color in place.
		color = Util.getSkinColor("title", "background", 0);
		if (color != 0) {
			mTitle.setBackgroundColor(color);
		}
		color = Util.getSkinColor("title", "txt_title", 0);
		if (color != 0) {
			mTitle.setTextColor(color);
		}
		
		// The back button image is replaced only when the skin supplies a drawable. A null result
		// keeps the current one.
		back = Util.getSkinBtn(this, "title", "btn_back", 0, 1);
		if (back != null) {
			mTitle.setBtnLeftBg(back);
		}
	}
}

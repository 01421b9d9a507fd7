/*
 * Keeps one article list per store type and rebuilds the flat mList of headings and articles each
 * time one type's list is replaced. A type with no articles gets no heading. Heading rows are
 * plain TextViews made in code, while article rows reuse AdapterArticle's holder and are numbered
 * from the start of their section.
 */
package com.valvaren.leader.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvaren.leader.obj.Article;
import com.valvaren.leader.obj.ArticleStore;
import com.valvaren.leader.obj.MyList;
import com.valvaren.leader.obj.StoreType;
import com.valvaren.leader.qking.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 书城首页：按类型（整刊、听书）分段，每段一个标题行（视图类型1，不带文章）和该段的文章行
 * （视图类型0，item_article）。mList 是当前显示的全部行。
 */
public class AdapterStoreHome extends BaseAdapter {

    private static final String[] TYPE_NAMES = {"整刊", "听书"};

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * One list per type index, all made in the constructor, so get(type) in addList works for 0 to
     * TYPE_MAX - 1.
     */
    private List<LinkedList<ArticleStore>> mTypeLists = new ArrayList<>();

    public MyList<Object> mList = new MyList<>();

    public AdapterStoreHome(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < StoreType.TYPE_MAX; i++) {
            mTypeLists.add(new LinkedList<ArticleStore>());
        }
    }

    /**
     * 以 list 替换类型 type 的一段。文章都转为 ArticleStore 并记下类型，
     * 点击时据此决定阅读还是收听。
     */
    public void addList(List<? extends Article> list, int type) {
        // The type's old articles are dropped, not merged with the new ones.
        LinkedList<ArticleStore> stores = mTypeLists.get(type);
        stores.clear();
        for (Article art : list) {
            ArticleStore store = new ArticleStore();
            if (art instanceof ArticleStore) {
                store.clone((ArticleStore) art);
            } else {
                store.clone(art);
            }
            store.mStoreType = type;
            stores.add(store);
        }
        mList.clear();
        // Rebuilt in type order: e.g. 3 articles of type 0 and 2 of type 1 give heading, 3
        // articles, heading, 2 articles, 7 rows in all.
        for (int i = 0; i < StoreType.TYPE_MAX; i++) {
            if (mTypeLists.get(i).isEmpty()) continue;
            mList.add(new StoreType(TYPE_NAMES[i], i));
            // Articles go straight into the inner list mList.mList, after the heading added
            // through mList.add.
            mList.mList.addAll(mTypeLists.get(i));
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headings are kind 1 and articles kind 0, so the list only hands back a recycled view of
        // the same kind.
        return mList.get(position) instanceof StoreType ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = mList.get(position);
        if (item instanceof StoreType) {
            // A recycled heading view is already a TextView, as the view kinds keep headings and
            // articles apart.
            TextView title = (TextView) convertView;
            if (title == null) {
                title = new TextView(mContext);
                title.setPadding(40, 30, 40, 30);
                title.setTextColor(Color.parseColor("#bbbbbb"));
            }
            title.setText(((StoreType) item).mName);
            return title;
        }

        AdapterArticle.ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_article, null);
            holder = new AdapterArticle.ViewHolder();
            holder.getViews(convertView);
        } else {
            holder = (AdapterArticle.ViewHolder) convertView.getTag();
        }
        // 序号从本段第一篇算起
        int index = position;
        while (index > 0 && !(mList.get(index - 1) instanceof StoreType)) index--;
        // index walks back to the row after the heading, so e.g. a heading at 4 and an article at
        // 6 give number 6 - 5 = 1.
        holder.putData(mContext, position - index, null, 0, (Article) item);
        return convertView;
    }
}

/*
 * Shows nine bundled asset images in shuffled order in a ViewPager and opens on a randomly chosen
 * page. Each page is a LargeImageView fed from an asset InputStream by the recycling adapter. The
 * field currentPosition is shared: onPageSelected writes it, while onClick and the "n/total"
 * indicator read it. The left and right buttons move one page and hide at either end. The ss list
 * has to be filled before setAdapter, and initView has to finish before randomShow, because both
 * the adapter and randomShow read ss, viewPager and the indicator.
 */
package com.valvaren.leader.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;

import com.valvaren.leader.base.BaseFrag;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.views.RecyclingPagerAdapter;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * description  图片展示界面
 *
 */

public class DisplayFragment2 extends BaseFrag implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private ViewPager viewPager;
    /**
     * Asset file names in display order; getCount and getView both index into this list, so page i
     * shows ss.get(i).
     */
    private List<String> ss=new ArrayList<>();
    private TextView mDisplayIndicator;
    private boolean isInit;
    /**
     * Zero-based index of the visible page; the indicator shows it plus one, so index 0 reads
     * "1/9".
     */
    private int currentPosition=0;
    private AppCompatImageButton leftBtn,rightBtn;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent event) {
    }



    /**
     * Takes no parameters; the empty Bundle only gives the fragment an arguments object.
     */
    public static DisplayFragment2 newInstance() {
        Bundle args = new Bundle();
        DisplayFragment2 fragment = new DisplayFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_display;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        // Arrays.asList returns a fixed-size list, so shuffling it works because that only swaps
        // elements, but add or remove would throw.
        ss = Arrays.asList("display_img0.jpg", "display_img1.jpg", "display_img2.jpg", "display_img3.jpg", "display_img4.jpg", "display_img5.jpg", "display_img6.jpg", "display_img7.jpg", "display_img8.jpg");


        Collections.shuffle(ss);

        viewPager = (ViewPager) view.findViewById(R.id.display_viewPager);
        mDisplayIndicator = (TextView) view.findViewById(R.id.display_indicator);
        mDisplayIndicator.setVisibility(View.VISIBLE);

        leftBtn= (AppCompatImageButton) view.findViewById(R.id.display_left_btn);
        rightBtn= (AppCompatImageButton) view.findViewById(R.id.display_right_btn);
        // With nine pages, a limit of 8 on each side keeps every page attached from any position
        // (the farthest page is 8 away), so no page is destroyed and reloaded while swiping.
        viewPager.setOffscreenPageLimit(8);
        viewPager.setAdapter(adapter);
        // Only a single-name list hides both arrows, since there is nowhere to navigate.
        if(ss.size()==1) {
            rightBtn.setVisibility(View.GONE);
            leftBtn.setVisibility(View.GONE);
        }
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);

        // The left arrow starts hidden. If randomShow picks a page other than 0, onPageSelected
        // runs and makes it visible again.
        leftBtn.setVisibility(View.GONE);

        isInit = true;
        randomShow();
    }



    @Override
    protected void lazyLoad() {
        super.lazyLoad();

    }
    public void randomShow(){
        // nextInt(n) returns 0..n-1; for nine names that is 0..8, so picking 4 shows the fifth
        // image and "5/9". An empty list would make nextInt throw.
        int position=new Random().nextInt(ss.size());
        if(position<ss.size()){
            currentPosition=position;
            // When this is a different page from the current one, ViewPager also reports it
            // through onPageSelected, which sets the arrows for that position.
            viewPager.setCurrentItem(position);
            mDisplayIndicator.setText(currentPosition+1 + "/" + ss.size());
        }


    }
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Arrow rules for nine pages: page 0 hides left and leaves right as it was, page 8 shows
        // left and hides right, and pages 1 to 7 show both.
        currentPosition=i;
        mDisplayIndicator.setText(currentPosition+1 + "/" + ss.size());
        if(currentPosition==0){
            leftBtn.setVisibility(View.GONE);
        }else if(currentPosition==ss.size()-1){
            if(ss.size()>1){
                leftBtn.setVisibility(View.VISIBLE);
            }
            rightBtn.setVisibility(View.GONE);
        }else {
            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }


    /**
     * Reuses page views. Each call opens a new stream for the asset named at that position; if
     * opening fails, the error is only printed and the view comes back without a new image set.
     */
    private RecyclingPagerAdapter adapter = new RecyclingPagerAdapter(){

        @Override
        public View getView(final int position, View view, ViewGroup container) {
            // A recycled view is reused as is; otherwise item_display is inflated, and its root
            // must be a LargeImageView for the cast below to work.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_display, container, false);
            }
            LargeImageView largeImageView = (LargeImageView)view;

            InputStream inputStream;
            try {
                inputStream = getContext().getAssets().open(ss.get(position));
                // The stream is passed to the LargeImageView through a decoder factory rather than
                // decoded to a bitmap here.
                largeImageView.setImage(new InputStreamBitmapDecoderFactory(inputStream));
            } catch (IOException e) {
                e.printStackTrace();
            }

            return view;
        }

        @Override
        public int getCount() {
            return ss.size();
        }
    };

    /**
     * The bounds checks keep the target in 0..size-1, so pressing left on page 0 or right on the
     * last page does nothing. The indicator is then rewritten from currentPosition.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.display_left_btn:
                if(currentPosition<ss.size()&&currentPosition>0){
                    viewPager.setCurrentItem(currentPosition-1);
                }
                break;
            case R.id.display_right_btn:
                if(currentPosition<ss.size()-1&&currentPosition>-1){
                    viewPager.setCurrentItem(currentPosition+1);
                }
                break;
            default:break;
        }
        mDisplayIndicator.setText(currentPosition + 1 + "/" + ss.size());
    }
}

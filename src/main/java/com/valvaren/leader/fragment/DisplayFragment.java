/*
 * Pages through nine bundled asset images in shuffled order, decoding each into a LargeImageView.
 * Left and right buttons move one page, and onPageSelected hides each button at its end of the
 * pager. currentPosition is shared by the buttons, onPageSelected and randomShow. randomShow jumps
 * to a random page, but only after initView has set isInit.
 */
package com.valvaren.leader.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.ViewPager;

import com.valvaren.leader.activity.MainActivity;
import com.valvaren.leader.base.BaseFrag;
import com.valvaren.leader.obj.MsgEvent;
import com.valvaren.leader.qking.R;
import com.valvaren.leader.views.RecyclingPagerAdapter;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.InputStreamBitmapDecoderFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DisplayFragment extends BaseFrag implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    /**
     * Empty until initView runs, so the adapter reports zero pages before then.
     */
    private List<String> ss = new ArrayList<>();
    private int currentPosition = 0;
    private boolean isInit;
    private AppCompatImageButton leftBtn;
    private AppCompatImageButton rightBtn;
    /**
     * Recycled views are reused; the asset is opened again each time a page is bound.
     */
    private RecyclingPagerAdapter adapter = new RecyclingPagerAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            LargeImageView imageView = (LargeImageView) (convertView == null ? getLayoutInflater()
                    .inflate(R.layout.item_display, container, false) : convertView);
            try {
                // If the asset cannot be opened, the error is printed and the view is still
                // returned.
                imageView.setImage(new InputStreamBitmapDecoderFactory(getContext().getAssets().open(ss.get(position))));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return imageView;
        }

        @Override
        public int getCount() {
            return ss.size();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_display;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Arrays.asList gives a fixed-size list: shuffle works on it, but adding or removing items
        // would throw.
        ss = Arrays.asList("display_img0.jpg", "display_img1.jpg", "display_img2.jpg", "display_img3.jpg",
                            "display_img4.jpg", "display_img5.jpg", "display_img6.jpg", "display_img7.jpg",
                            "display_img8.jpg");
        // The order changes each time initView runs.
        Collections.shuffle(ss);
        viewPager = rootView.findViewById(R.id.display_viewPager);
        leftBtn = rootView.findViewById(R.id.display_left_btn);
        rightBtn = rootView.findViewById(R.id.display_right_btn);
        // With nine pages and a limit of 8, every page is within range of any position, so all
        // nine stay attached.
        viewPager.setOffscreenPageLimit(8);
        viewPager.setAdapter(adapter);

        if(ss.size() == 1){
            rightBtn.setVisibility(View.GONE);
            leftBtn.setVisibility(View.GONE);
        }
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        // The pager starts on page 0, so there is no earlier page to go to.
        leftBtn.setVisibility(View.GONE);
        isInit = true;
    }

    @Override
    protected void lazyLoad() {
        // The cast requires a MainActivity host. The bar reset runs on every lazyLoad call, after
        // the superclass logic.
        super.lazyLoad();
        ((MainActivity)getActivity()).getBar().reset().init();
    }

    public static DisplayFragment newInstance() {
        Bundle args = new Bundle();
        DisplayFragment fragment = new DisplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MsgEvent msgEvent){

    }

    public void randomShow(){
        if(!isInit) return;

        Random random = new Random();
        // nextInt(9) yields 0 to 8, a valid page index.
        int pos = random.nextInt(ss.size());

        if(pos < ss.size()){
            viewPager.setCurrentItem(pos);
            currentPosition = pos;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.display_left_btn:
                // Moves back only from positions above 0.
                if(currentPosition < ss.size() && currentPosition > 0){
                    viewPager.setCurrentItem(currentPosition - 1);
                }
                break;
            case R.id.display_right_btn:
                // Moves forward only below the last index, 8 for nine images.
                if(currentPosition < ss.size()-1 && currentPosition > -1){
                    viewPager.setCurrentItem(currentPosition + 1);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Each end hides only its own button. The other keeps its visibility until a middle page
        // shows both again. Example: selecting 8 hides right, and moving back to 7 shows both.
        if(currentPosition == 0){
            leftBtn.setVisibility(View.GONE);
        } else if(currentPosition == ss.size()-1){
            rightBtn.setVisibility(View.GONE);
        } else {
            leftBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

/*
 * Runs a four-step application form in one activity: basic info, contacts, certification, then ID
 * photos, each a fragment in the same container. Every step reports completion through one shared
 * callback, which swaps in the next fragment on the back stack, moves the progress bar and title,
 * and after step four opens the success screen and finishes. The back key reads the back-stack
 * depth to move the progress bar and title back one step. The activity also holds the form data,
 * photo paths and code-to-label tables, with lookups in both directions. initViews must run before
 * initListeners and initEvents, which use the fragments and callbacks it creates.
 */
package com.obsavia.myf2.fillbaseinfo.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obsavia.myf2.R;
import com.obsavia.myf2.fillbaseinfo.basicinfo.BasicInfoStep1Fragment;
import com.obsavia.myf2.fillbaseinfo.basicinfo.ContactsStepFragment;
import com.obsavia.myf2.fillbaseinfo.basicinfo.FillBaseInfoStep3Fragment;
import com.obsavia.myf2.fillbaseinfo.basicinfo.IdPhotoStepFragment;
import com.obsavia.myf2.fillbaseinfo.bean.ContactInfo;
import com.obsavia.myf2.fillbaseinfo.bean.FamilyInfo;
import com.obsavia.myf2.fillbaseinfo.bean.MyBasicInfo;
import com.obsavia.myf2.fillbaseinfo.bean.SpouseInfo;
import com.obsavia.myf2.framework.activity.BaseActivity;
import com.obsavia.myf2.framework.base.BaseFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 申请-基础信息填写
 */
public class FillBaseInfoActivity extends BaseActivity {
	
	/**
	 * 基础信息
	 */
    @ViewInject(R.id.scrollview)
    private ScrollView scrollView;
	
	/**
	 * 步骤一
	 */
    @ViewInject(R.id.iv_progress1)
    private ImageView progressIcon1;
    /**
     * Label beside the step-one icon; updateProgress recolours it together with the icon, and the
     * other three pairs work the same way.
     */
    @ViewInject(R.id.tv_Progress1)
    private TextView progressText1;
    
	/**
	 * 步骤二
	 */
    @ViewInject(R.id.iv_progress2)
    private ImageView progressIcon2;
    @ViewInject(R.id.tv_Progress2)
    private TextView progressText2;
    
	/**
	 * 步骤三
	 */
    @ViewInject(R.id.iv_progress3)
    private ImageView progressIcon3;
	@ViewInject(R.id.tv_Progress3)
    private TextView progressText3;
    
	/**
	 * 步骤四
	 */
    @ViewInject(R.id.iv_progress4)
    private ImageView progressIcon4;
	@ViewInject(R.id.tv_Progress4)
    private TextView progressText4;
    
	/**
	 * 返回
	 */
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
	
	/**
	 * 上边的布局区
	 */
    @ViewInject(R.id.top_linear)
    private View topLayout;
    
    
    
    
    /**
     * 第一步的fragment
     */
    private BasicInfoStep1Fragment baseInfoFragment; 
    /**
     * 第2步的fragment
     */
    private ContactsStepFragment contactFragment;
    /**
     * 第三步的fragment
     */
    private FillBaseInfoStep3Fragment certificateFragment;
    /**
     * 第四步的fragment
     */
    private IdPhotoStepFragment photoFragment;
    /**
     * 当前显示的fragment
     */
    private BaseFragment currentFragment;
    
    /**
     * 保存各步骤的fragment
     */
    private ArrayList<BaseFragment> fragments;
    
    /**
     * Fragment回调函数
     */
    private BaseFragment.FragmentCallback stepListener;
    /**
     * 第3步回调函数，结果为true时隐藏顶部布局
     */
    private FillBaseInfoStep3Fragment.ResultCallback certificateListener;
    
    /**
     * fragment管理
     */
    private FragmentManager fragmentManager;
    
    /**
     * 是否来自大家电
     */
    public boolean fromDajiadian;

    /**
     * 生成的申请号
     */
    public String applicantId;
    
    /**
     * 身份证正面照片路径
     */
    public String frontPhotoPath;
    /**
     * 身份证反面照片路径
     */
    public String backPhotoPath;
    /**
     * 手持身份证照片路径
     */
    public String inHandPhotoPath;
    /**
     * 授权承诺书照片路径
     */
    public String authPhotoPath;
    
    /**
     * 基础信息
     */
    public MyBasicInfo basicInfo;
    /**
     * 联系人信息
     */
    public ContactInfo contactInfo;
    /**
     * 配偶信息
     */
    public SpouseInfo spouseInfo;
    /**
     * 家庭信息
     */
    public FamilyInfo familyInfo;
    
    /**
     * 教育程度
    *  C=大学本科
    *  D=大学专科\专科学校
    *  E=高中\中专\技校
    *  F=初中
    *  G=初中以下
    *  A=博士及以上
    *  B=硕士
     */
    public HashMap<String, String> educationMap;

    /**
     * 联系人关系
    * "M=母亲","Y=朋友","I=本人","W=同事",
	* "T=同学","O=其它","C=配偶","F=父亲",
	* "H=子女","B=兄弟","S=姐妹"
     */
    public HashMap<String, String> relationMap;
    
    /**
     * 住房情况
     * A=自置
     * B=按揭
     * C=租房
     * Z=其他
     */
    public HashMap<String, String> housingMap;
    
    /**
     * 婚姻状态
     * S=单身
     * C=已婚
     */
    public HashMap<String, String> marriageMap;
    
    /**
     * 公司类型
     *  P=外资企业
     *  R=个体经营
     *  Z=其他
     *  A=机关事业单位
     *  L=私营企业
     *  F=国有企业
     */
    public HashMap<String, String> companyTypeMap;    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each call builds fresh maps, so the tables exist from onCreate for the rest of this
        // instance's life.
        initCodeMaps();
    }

    /**
     * 初始化
     */
    @Override
    public void initData() {
        // The layout must be set before injection so ViewUtils can find the annotated ids; every
        // @ViewInject field stays null until this runs.
        setContentView(R.layout.fill_base_information_structure);
		ViewUtils.inject(this);
		setupTitleBarWithBackOption("基本信息", true, false);
    }

    @Override
    public void initViews() {
    	// A missing extra gives false.
    	fromDajiadian =  getIntent().getBooleanExtra("isFromDajiadian", false);
        
    	// A new instance has no list, so all four steps are created and step one is shown first.
    	// If this method runs again on the same instance, the existing fragments are taken back
    	// from the list by index 0 to 3, so the callbacks stay attached to the same objects.
    	if (fragments == null) {
    		fragments = new ArrayList<BaseFragment>();
    		baseInfoFragment = new BasicInfoStep1Fragment();
    		contactFragment = new ContactsStepFragment();
    		certificateFragment = new FillBaseInfoStep3Fragment();
    		photoFragment = new IdPhotoStepFragment();

    		currentFragment = baseInfoFragment;
    		
    		fragments.add(baseInfoFragment);
    		fragments.add(contactFragment);
    		fragments.add(certificateFragment);
    		fragments.add(photoFragment);
		}else {
			baseInfoFragment = (BasicInfoStep1Fragment) fragments.get(0);
			contactFragment = (ContactsStepFragment) fragments.get(1);
			certificateFragment = (FillBaseInfoStep3Fragment) fragments.get(2);
			photoFragment = (IdPhotoStepFragment) fragments.get(3);
		}
        
        
        // All four steps share this listener: a fragment passes itself when its step is done, and
        // the instanceof tests pick the next step. Each replace goes on the back stack, so the
        // stack depth is always the current step minus one (step 3 has 2 entries); onKeyDown
        // depends on this.
        stepListener = new BaseFragment.FragmentCallback() {
			
			/**
			 * 选项卡 fragment 回调该方法，用于切换下一个fragment
			 * @param fragment
			 */
			@Override
			public void onVisibilityChanged(Fragment fragment) {
				if(fragment instanceof BasicInfoStep1Fragment) {
					fragmentManager.beginTransaction()
					.replace(R.id.layout_fillbaseinfo_step,contactFragment)
					.addToBackStack(null)
					.commit();
					/**记录当前显示的Fragment*/
					currentFragment = contactFragment;

					updateProgress(2);

					/**重置头部标题栏*/
					setupTitleBarWithBackOption("联系人信息", true, false);
				}
				
				if(fragment instanceof ContactsStepFragment) {
					fragmentManager.beginTransaction()
					.replace(R.id.layout_fillbaseinfo_step,certificateFragment)
					.addToBackStack(null)
					.commit();
					/**记录当前显示的Fragment*/
					currentFragment = certificateFragment;

					updateProgress(3);

					/**重置头部标题栏*/
					setupTitleBarWithBackOption("专员认证", true, false);
					
					// Returns the outer scroll view to the top so the new step is shown from its
					// start.
					scrollView .smoothScrollTo(0, 0);
					
				}
				
				if(fragment instanceof FillBaseInfoStep3Fragment) {
					fragmentManager.beginTransaction()
					.replace(R.id.layout_fillbaseinfo_step,photoFragment)
					.addToBackStack(null)
					.commit();
					/**记录当前显示的Fragment*/
					currentFragment = photoFragment;

					updateProgress(4);

					/**重置头部标题栏*/
					setupTitleBarWithBackOption("拍照上传", true, false);
					
					scrollView .smoothScrollTo(0, 0);
				}
				
				// After the last step the success screen opens and this activity finishes, which
				// removes the whole form from the task.
				if(fragment instanceof IdPhotoStepFragment) {
					startActivity(new Intent(FillBaseInfoActivity.this, SubmitSuccessActivity.class));
					FillBaseInfoActivity.this.finish();
				}
			}
		};

		certificateListener = new FillBaseInfoStep3Fragment.ResultCallback() {
			
			/**
			 * 第3步回调函数，结果为true时隐藏顶部布局
			 * @param result
			 */
			@Override
			public void onResult(boolean result) {
				// Only true hides the top layout. False leaves it as it is; onKeyDown is what
				// shows it again.
				if (result) {
					topLayout.setVisibility(View.GONE);
				}
			}
		};
			
    }

    @Override
    public void initListeners() {
    	// Step one is added, not replaced and not put on the back stack, so it stays at the bottom
    	// of the stack and the depth reads 0 while it is shown. This needs currentFragment from
    	// initViews.
    	fragmentManager = getSupportFragmentManager();
    	fragmentManager.beginTransaction()
        .add(R.id.layout_fillbaseinfo_step, currentFragment)
        .commit();
        
        backButton.setOnClickListener(this);
    }

    @Override
    public void initEvents() {
        // Because every step gets the same listener, the step order is kept only in stepListener's
        // instanceof chain.
        baseInfoFragment.setCallback(stepListener, baseInfoFragment);
        contactFragment.setCallback(stepListener, contactFragment);
        certificateFragment.setCallback(stepListener, certificateFragment);
        photoFragment.setCallback(stepListener, photoFragment);
        
        /*第3步回调函数，结果为true时隐藏顶部布局*/
        certificateFragment.setListener(certificateListener,certificateFragment);
    }
    
    @Override
	public void onClickEvent(View view) {
		
		switch (view.getId()) {
		case R.id.iv_back:
		{
			// Instrumentation.sendKeyDownUpSync cannot be called on the main thread, so the back
			// key is injected from a worker thread. The injected key then reaches onKeyDown like a
			// hardware press, and any exception is ignored.
			new Thread()		    		
	    		{				    		
	    			public void run() {
	    				try{				    					
	    					Instrumentation inst = new Instrumentation();
	    					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);			
	    				}catch(Exception e){ }				    				
	    			}				    				
	    		 }.start();
		}
			break;
		default:
			break;
		}
	}

    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// If the superclass throws while handling the result, a notice about the missing contacts
    	// permission is shown, and none of the fragments receives the result.
    	try {
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			showLoadingDialog("美易分未获取通讯录权限\n\n请在系统设置中允许\"美易分\"访问通讯录");
			return;
		}
    	// Every result goes to all four fragments, whichever one started the request, so only
    	// requestCode tells them apart.
    	baseInfoFragment.onActivityResult(requestCode, resultCode, data);
    	contactFragment.onActivityResult(requestCode, resultCode, data);
    	certificateFragment.onActivityResult(requestCode, resultCode, data);
    	photoFragment.onActivityResult(requestCode, resultCode, data);
    	
		
	}
	
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	// The depth is read before the default handling pops the stack, so it equals the step
    	// being returned to: at step 3 the depth is 2, and the bar and title go back to step 2. At
    	// step 1 the depth is 0, nothing below matches, and only the default handling runs.
    	if (KeyEvent.KEYCODE_BACK == keyCode) {
    		/*回退到上一个fragment*/
    		// 获取back stack中fragment的个数
    		int step = fragmentManager.getBackStackEntryCount();
			
    		/*更新步骤条指示*/
    		updateProgress(step);
    		
    		/*更新标题栏*/
    		if (step == 3) {
    			setupTitleBarWithBackOption("专员认证", true, false);
    		}if (step == 2) {
    			setupTitleBarWithBackOption("联系人信息", true, false);
    		}if (step == 1) {
    			setupTitleBarWithBackOption("基本信息", true, false);
    		}
    		//显示Top布局
			topLayout.setVisibility(View.VISIBLE);
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    
    /**
     * 更新步骤图标
     * @param step
     */
    private void updateProgress(int step) {
    	
    	// Steps 1 up to the given step get their "02" icon and the orange colour; later steps get
    	// the "01" icon and indicator_text_back. For example, step 3 lights the first three.
    	// Values outside 1 to 4, such as the 0 from onKeyDown at step one, change nothing.
    	if (step == 1) {
    		progressIcon1.setBackgroundResource(R.drawable.iv_baseinfo02);
    		progressIcon2.setBackgroundResource(R.drawable.iv_catactsinfo01);
    		progressIcon3.setBackgroundResource(R.drawable.iv_prefectural01);
    		progressIcon4.setBackgroundResource(R.drawable.iv_uploadimage01);
    		
    		progressText1.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText2.setTextColor(getResources().getColor(R.color.indicator_text_back));
    		progressText3.setTextColor(getResources().getColor(R.color.indicator_text_back));
    		progressText4.setTextColor(getResources().getColor(R.color.indicator_text_back));
		}
    	
    	if (step == 2) {
    		progressIcon1.setBackgroundResource(R.drawable.iv_baseinfo02);
    		progressIcon2.setBackgroundResource(R.drawable.iv_catactsinfo02);
    		progressIcon3.setBackgroundResource(R.drawable.iv_prefectural01);
    		progressIcon4.setBackgroundResource(R.drawable.iv_uploadimage01);
    		
    		progressText1.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText2.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText3.setTextColor(getResources().getColor(R.color.indicator_text_back));
    		progressText4.setTextColor(getResources().getColor(R.color.indicator_text_back));
		}
    	
    	if (step == 3) {
    		progressIcon1.setBackgroundResource(R.drawable.iv_baseinfo02);
    		progressIcon2.setBackgroundResource(R.drawable.iv_catactsinfo02);
    		progressIcon3.setBackgroundResource(R.drawable.iv_prefectural02);
    		progressIcon4.setBackgroundResource(R.drawable.iv_uploadimage01);
    		
    		progressText1.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText2.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText3.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText4.setTextColor(getResources().getColor(R.color.indicator_text_back));
		}
    	
    	if (step == 4) {
    		progressIcon1.setBackgroundResource(R.drawable.iv_baseinfo02);
    		progressIcon2.setBackgroundResource(R.drawable.iv_catactsinfo02);
    		progressIcon3.setBackgroundResource(R.drawable.iv_prefectural02);
    		progressIcon4.setBackgroundResource(R.drawable.iv_uploadimage02);
    		
    		progressText1.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText2.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText3.setTextColor(getResources().getColor(R.color.orange_ff8212));
    		progressText4.setTextColor(getResources().getColor(R.color.orange_ff8212));
		}
    	
	}

    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }
    
    
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    }
    
    /**
     * 初始化各选项代码与文字的对照表
     */
    private void initCodeMaps() {
    	// The keys are the single-letter codes, and the values are the labels from the field
    	// comments above.
    	educationMap = new HashMap<String, String>();
		educationMap.put("C", "大学本科");
		educationMap.put("D", "大学专科\\专科学校" );
		educationMap.put("E", "高中\\中专\\技校" );
		educationMap.put("F", "初中" );
		educationMap.put("G", "初中以下" );
		
		educationMap.put("A", "博士及以上" );
		educationMap.put("B", "硕士" );
		
		
		relationMap = new HashMap<String, String>();
		relationMap.put("M", "母亲");
		relationMap.put("Y", "朋友");
		relationMap.put("I", "本人");
		relationMap.put("W", "同事");
		relationMap.put("T", "同学");
		relationMap.put("O", "其它");
		relationMap.put("C", "配偶");
		relationMap.put("F", "父亲");
		relationMap.put("H", "子女");
		relationMap.put("B", "兄弟");
		relationMap.put("S", "姐妹");
		
		
		housingMap = new HashMap<String, String>();
		housingMap.put("A", "自置");
		housingMap.put("B", "按揭");
		housingMap.put("C", "租房");
		housingMap.put("Z", "其他");
		
		
		marriageMap = new HashMap<String, String>();
		marriageMap.put("C", "已婚");
		marriageMap.put("S", "单身");
		
		companyTypeMap = new HashMap<String, String>();
		companyTypeMap.put("P", "外资企业");
		companyTypeMap.put("R", "个体经营");
		companyTypeMap.put("Z", "其他");
		companyTypeMap.put("A", "机关事业单位");
		companyTypeMap.put("L", "私营企业");
		companyTypeMap.put("F", "国有企业");
	}
    
    
   
    /**
     * 第3步保存基本信息成功后调用：第3步重新加载并编辑的是自己的副本，这里同步回宿主
     */
    public void onBasicInfoSaved() {
        // Takes whatever object step three currently holds in place of the host's own reference.
        basicInfo = certificateFragment.getBasicInfo();
    }

    /**
     * 根据key获取value
     * @param map
     * @param key
     * @return
     */
    public String getMapValue(HashMap<String, String> map, String key){
        // Returns null for an unknown key. The map itself must not be null.
        return map.get(key);
    }
 
    /**
     * 根据value获取key
     * @param map
     * @param value
     * @return
     */
    public String getKeyByValue(HashMap<String, String> map, String value){
    	// Scans every entry and keeps the last match in HashMap iteration order, so if a value
    	// appears twice, which key comes back is unspecified. For example, relationMap with "配偶"
    	// gives "C", and a value that is not in the map gives null.
    	String key = null;
        for (Map.Entry<String, String> entry : map.entrySet()) {
        	key =entry.getValue().equals(value)?entry.getKey():key;
        }
        return key;
    }
}

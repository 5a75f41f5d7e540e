/*
 * Builds the settings page: it inflates a layout, fills its list with four entries and dispatches
 * taps on them by index. The entries are screen mode, security, alarm management and exit. Show
 * must run first: it installs the layout as the activity's content, reads the stored screen mode
 * from shared preferences to choose the first entry's label, and wires the adapter, the scroll
 * listener, the item handler and the menu button. Tapping the first entry and confirming flips the
 * stored mode between 1 and 2, calls JniFun.adaptDisplay and rebuilds the adapter so the label
 * follows. The exit entry asks for confirmation and then runs the static DefExit.
 */
package com.obvemex.monitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AboutWindow
{
    private Context m_Context;
    private RelativeLayout m_AboutLayout;
    private RelativeLayout m_TitleLayout;
    private ImageView m_AboutMenuButton;
    private ListView m_AboutInfoList;
    private TextView m_ApplyScreenBtn;     // 全屏显示
    private TextView m_SystemVersionBtn;   // 系统版本号
    private TextView m_SecurityBtn;        // 安全设置
    private TextView m_ExitBtn;            // 退出软件
    private TextView m_AlarmBtn;           // 报警信息管理
    /**
     * These name the shared-preferences file and key for the screen mode. Show reads the value,
     * and postiveBtnListener reads and rewrites it. 0 is only the read default, because this class
     * writes nothing but 1 or 2.
     */
    String screenModeFilePth="last_screen_mode";
    String modeParam="screen_mode";

    data g_data;

    /**
     * These are the row indices handled by mOnItemClickListener. They match only because every
     * m_ContentList built here lists its entries in this same order.
     */
    static final int SET_DISPLAY = 0;//设置显示
    static final int SET_SECURITY = 1;//设置安全
    static final int SET_ALARM = 2;//设置报警
    static final int EXIT_APP = 3;//退出app
    /**
     * Milliseconds that DefExit sleeps between JniFun.quitServer and JniFun.OnExit.
     */
    static final int EXIT_TIME = 200;

    String[] m_ContentList;

    AboutInfoAdapter m_Adapter;

    public AboutWindow(Context context)
    {
        m_Context = context;
        m_AboutLayout = (RelativeLayout) LayoutInflater.from(m_Context).inflate(R.layout.about_x, null);
        m_TitleLayout = (RelativeLayout) m_AboutLayout.findViewById(R.id.about_title);
        // The context must be an Activity whose Application object is a data instance, or this
        // cast throws.
        g_data = (data)((Activity)m_Context).getApplication();
        m_AboutMenuButton = (ImageView) m_AboutLayout.findViewById(R.id.about_menu);
        m_AboutInfoList = (ListView) m_AboutLayout.findViewById(R.id.about_list);
    }

    public void Show()
    {
        AnimationShow.ShowAfterAnimation(m_Context, m_AboutLayout);
        ((Activity) m_Context).setContentView(m_AboutLayout);
        data.currentLayout = m_AboutLayout;
        ((Activity)m_Context).setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferences sp=m_Context.getSharedPreferences(screenModeFilePth,Context.MODE_PRIVATE);
        // A key that was never written yields 0, which picks the apply_screen label; stored values
        // 1 and 2 pick the mode_1 or mode_2 label instead.
        int mode=sp.getInt(modeParam, 0);
        if(mode==0)
        {
            m_ContentList = new String[] {m_Context.getResources().getString(R.string.apply_screen),
                    m_Context.getResources().getString(R.string.security),
                    m_Context.getResources().getString(R.string.Alarm_Manage),
                    m_Context.getResources().getString(R.string.exit_app)};
        }
        else if(mode==1)
        {
            m_ContentList = new String[] {m_Context.getResources().getString(R.string.mode_1),
                    m_Context.getResources().getString(R.string.security),
                    m_Context.getResources().getString(R.string.Alarm_Manage),
                    m_Context.getResources().getString(R.string.exit_app)};
        }
        else if(mode==2)
        {
            m_ContentList = new String[] {m_Context.getResources().getString(R.string.mode_2),
                    m_Context.getResources().getString(R.string.security),
                    m_Context.getResources().getString(R.string.Alarm_Manage),
                    m_Context.getResources().getString(R.string.exit_app)};
        }

        // Each Show creates a fresh adapter, and the item handler is set right after it so it is
        // in place before the user can tap a row.
        m_Adapter=new AboutInfoAdapter(m_Context, m_ContentList);
        //绑定adapter
        m_AboutInfoList.setAdapter(m_Adapter);
        m_AboutInfoList.setOnScrollListener(mScrollListener);
        m_Adapter.setOnItemClickListener(mOnItemClickListener);
        m_AboutMenuButton.setOnTouchListener(menuListener);
    }

    /**
     * Consumes every touch by returning true. A press swaps the button image to menu_d; a release
     * builds a Menu and shows it with the title bar, the button, the page's title text and
     * g_data.ABOUT_PAGE.
     */
    private View.OnTouchListener menuListener = new View.OnTouchListener() // 菜单按钮
    {
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            switch (motionEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    m_AboutMenuButton.setImageResource(R.drawable.menu_d);
                    break;
                case MotionEvent.ACTION_UP:
                    // 显示菜单
                    TextView aboutLabTxt = (TextView) m_AboutLayout.findViewById(R.id.textView2);
                    Menu menuDialog = new Menu(m_Context);
                    menuDialog.Show(m_TitleLayout, m_AboutMenuButton, aboutLabTxt, g_data.ABOUT_PAGE);
                    break;
            }
            return true;
        }
    };
    /**
     * Redraws every row on each scroll state change; onScroll does nothing.
     */
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        //当滚动状态发生改变的时候回调的方法
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //当我们滚动状态发生改变的时候在进行数据的刷新动作
            m_Adapter.notifyDataSetChanged();
        }
        //滚动时回调的方法
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };
    //单项点击执行动作
    private AboutInfoAdapter.OnItemClickListener mOnItemClickListener = new AboutInfoAdapter.OnItemClickListener() {
        // The position is matched against the constants above, and a position outside 0 to 3 is
        // ignored.
        @Override
        public void onItemClick(int position) {
            //执行单项点击事件
            if(position==SET_DISPLAY) { SetapplyScreen(); }        //更改播放类型
            else if(position==SET_SECURITY) { SetSecurity(); }     //更改安全选项
            else if(position==SET_ALARM){ AlarmManagement(); }     //设置报警
            else if(position==EXIT_APP){ ExitApp(); }              //退出软件
        }
    };

    private void AlarmManagement()
    {
        AlarmInfoClass event = new AlarmInfoClass(m_Context);
        event.show(false);
    }
    private void ExitApp()
    {
        // Only the positive button calls DefExit; the negative button just dismisses the dialog.
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(m_Context);
        exitDialog.setTitle(m_Context.getResources().getString(R.string.persentation));
        exitDialog.setMessage(m_Context.getResources().getString(R.string.if_exit));
        exitDialog.setPositiveButton(m_Context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                DefExit(g_data);
            }
        });
        exitDialog.setNegativeButton(m_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() // 放弃应用按钮
        {
            public void onClick(DialogInterface dialog, int which) { /*DO NOTHING*/ }
        });
        exitDialog.create().show();
    }

    /**
     * Static, so it can be called without an AboutWindow. The shutdown calls run only while
     * MainActivity.appStart is set: an active talk is stopped, file playback (playbackFlag 1) is
     * stopped for gData.servId and gData.devId, and then come quitServer, a 200 ms pause and
     * OnExit. System.exit(0) ends the process in every case.
     */
    public static void DefExit(data gData) {
        if (MainActivity.appStart) {

            if (gData.voiceStatus) gData.voiceStatus = false;
            if (gData.SpeakOn)
            {
                JniFun.stopTalk();
                gData.SpeakOn = false;
            }
            // Playback audio is stopped before stopFilePlay, and each flag is cleared right after
            // its native call.
            if (gData.playbackFlag == 1) // 停止文件回放
            {
                if (gData.viewVoiceMode)
                {
                    JniFun.stopPBAudio();
                    gData.viewVoiceMode = false;
                }
                JniFun.stopFilePlay(gData.servId, gData.devId);
            }
            JniFun.quitServer(gData.servId);
            // If the pause is interrupted, the code only prints the trace and goes on to OnExit
            // and the process exit.
            try {
                Thread.sleep(EXIT_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JniFun.OnExit();
        }
        System.exit(0);
    }

    private void SetapplyScreen()
    {
        // The switch happens only through postiveBtnListener on the positive button; cancel leaves
        // both the stored mode and the display unchanged.
        AlertDialog.Builder dlg = new AlertDialog.Builder(m_Context);
        dlg.setTitle(m_Context.getResources().getString(R.string.persentation));
        dlg.setMessage(m_Context.getResources().getString(R.string.if_switch));
        dlg.setPositiveButton(m_Context.getResources().getString(R.string.ok), postiveBtnListener);
        dlg.setNegativeButton(m_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() // 放弃应用按钮
        {
            public void onClick(DialogInterface dialog, int which) { /*DO NOTHING*/ }
        });
        dlg.create().show();
    }

    /**
     * Toggles the stored screen mode. A stored 1 writes 2 and calls adaptDisplay(2); a stored 2
     * writes 1 and calls adaptDisplay(1); each time the first list entry is relabelled to the new
     * mode. A stored 0 decides from JniFun.getCurrentMode instead, so a current mode of 1 leads to
     * 2. If that call reports neither 1 nor 2, nothing is written and m_ContentList keeps its
     * previous entries.
     */
    private DialogInterface.OnClickListener postiveBtnListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            SharedPreferences sp=m_Context.getSharedPreferences(screenModeFilePth,Context.MODE_PRIVATE);
            int mode=sp.getInt(modeParam, 0);
            SharedPreferences.Editor editor = sp.edit();
            Log.e("", "---------------#> " + mode);
            if(mode==0)
            {
                // getCurrentMode can be called twice here, once for each test.
                if (JniFun.getCurrentMode() == 1) {
                    JniFun.adaptDisplay(2);
                    editor.putInt(modeParam, 2);
                    m_ContentList = new String[] {m_Context.getResources().getString(R.string.mode_2),
                            m_Context.getResources().getString(R.string.security),
                            m_Context.getResources().getString(R.string.Alarm_Manage),
                            m_Context.getResources().getString(R.string.exit_app)};
                } else if (JniFun.getCurrentMode() == 2) {
                    editor.putInt(modeParam, 1);
                    Log.e("", "---------------##> " + mode);
                    m_ContentList = new String[] {m_Context.getResources().getString(R.string.mode_1),
                            m_Context.getResources().getString(R.string.security),
                            m_Context.getResources().getString(R.string.Alarm_Manage),
                            m_Context.getResources().getString(R.string.exit_app)};
                    JniFun.adaptDisplay(1);
                }
            }
            else if(mode==1)
            {
                editor.putInt(modeParam, 2);
                m_ContentList = new String[] {m_Context.getResources().getString(R.string.mode_2),
                        m_Context.getResources().getString(R.string.security),
                        m_Context.getResources().getString(R.string.Alarm_Manage),
                        m_Context.getResources().getString(R.string.exit_app)};
                JniFun.adaptDisplay(2);
            }
            else if(mode==2)
            {
                editor.putInt(modeParam, 1);
                m_ContentList = new String[] {m_Context.getResources().getString(R.string.mode_1),
                        m_Context.getResources().getString(R.string.security),
                        m_Context.getResources().getString(R.string.Alarm_Manage),
                        m_Context.getResources().getString(R.string.exit_app)};
                JniFun.adaptDisplay(1);
            }
            // commit writes synchronously, so the next Show reads the new mode.
            editor.commit();
            // A new adapter starts without an item handler, so the handler is set again here along
            // with the adapter and the scroll listener.
            m_Adapter=new AboutInfoAdapter(m_Context, m_ContentList);
            //绑定adapter
            m_AboutInfoList.setAdapter(m_Adapter);
            m_AboutInfoList.setOnScrollListener(mScrollListener);
            m_Adapter.setOnItemClickListener(mOnItemClickListener);
        }
    };

    private void SetSecurity()
    {
        AnimationShow.ShowBeforeAnimation(m_Context, m_AboutLayout);
        SecurityWindow securityWnd = new SecurityWindow(m_Context);
        securityWnd.Show();
    }
}

// Stand-in for the JPush SMS client's cn.jpush.sms.listener.SmscheckListener (not available here).
package cn.jpush.sms.listener;

public interface SmscheckListener
{
	void checkCodeSuccess(String code);

	void checkCodeFail(int errCode, String errMsg);
}

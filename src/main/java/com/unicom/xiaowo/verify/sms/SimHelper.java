/*
 * Process-wide singleton that puts one set of per-slot SIM queries and SMS sending over several
 * device-specific dual-SIM back ends. init must run first: it sets the context, builds the ordered
 * list of ready ISim back ends plus DefaultSim, and chooses the slot used for sending. Every query
 * goes through callSimMethod, which tries the back end that last succeeded, then the rest of the
 * list, then the default. One SMS is sent at a time. A busy flag, a timeout timer and a broadcast
 * receiver are shared state, and the receiver, timer or a failed send call reports through
 * _smsSendListenerInner, which tears down the others and clears the flag.
 */
package com.unicom.xiaowo.verify.sms;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.unicom.xiaowo.verify.d.f;
import com.unicom.xiaowo.verify.d.h;
import com.unicom.xiaowo.verify.sms.SimHelper.SmsSendListener.SmsSendResult;

import java.util.ArrayList;
import java.util.List;

public class SimHelper
{
	private static SimHelper s_instance = null;
	/**
	 * Synchronized so concurrent first calls create a single instance. init still has to be called
	 * separately.
	 */
	public static synchronized SimHelper getInstance()
	{
		if(null == s_instance)
		{
			s_instance = new SimHelper();
		}
		return s_instance;
	}
	
	Context _context;
	MyCount _countDownTimer;
	MyBroadcastReceiver _smsSendReceiver;
	
	private SimHelper()
	{}
	
    private List _simImpls;
    private ISim _defaultImpl;
    private ISim _prefered;

	public void init(Context context)
	{
		f.a("SimHelper init");
		// Storing the application context keeps the singleton from holding an Activity, and the
		// SMS receiver is registered on it.
		_context = context.getApplicationContext();
		if (context instanceof Application) {
			f.a("instanceof Application");
		}else if (context instanceof Activity) {
			f.a("instanceof Activity");
		}
		
		// The order of the adds below sets the fallback order in callSimMethod. Only back ends
		// whose isReady returned true are kept, so the list can be empty, in which case every call
		// reaches DefaultSim.
		_simImpls = new ArrayList();
    	Android70Sim android70 = new Android70Sim(_context);
    	if(android70.isReady())
    	{
    		_simImpls.add(android70);
    	}
    	
    	Android51Sim android51 = new Android51Sim(_context);
    	if(android51.isReady())
    	{
    		_simImpls.add(android51);
    	}
    	
    	Android50Sim android50 = new Android50Sim(_context);
    	if(android50.isReady())
    	{
    		_simImpls.add(android50);
    	}
    	
    	MTK44Sim mtk = new MTK44Sim(_context);
    	if(mtk.isReady())
    	{
    		_simImpls.add(mtk);
    	}
    	
    	Vivo44Sim vivo = new Vivo44Sim(_context);
    	if(vivo.isReady())
    	{
    		_simImpls.add(vivo);
    	}
    	
    	Gionee44Sim gionee = new Gionee44Sim(_context);
    	if(gionee.isReady())
    	{
    		_simImpls.add(gionee);
    	}
    	
    	ZTE44Sim zte = new ZTE44Sim(_context);
    	if(zte.isReady())
    	{
    		_simImpls.add(zte);
    	}
    	
    	Xiaomi44Sim xiaomi = new Xiaomi44Sim(_context);
    	if(xiaomi.isReady())
    	{
    		_simImpls.add(xiaomi);
    	}
    	
    	// Kept outside the list so it is tried last and never becomes the preferred back end.
    	_defaultImpl = new DefaultSim(_context);
    	
    	initSimCardForPay();
	}
	
	boolean _smsSendBusy = false;
	private int paySimId = -1;
	private String payImsi = "";
	/**
	 * Reads the IMSI of slots 0 and 1, and a failed read leaves that slot as "". It picks the
	 * first slot passing h.c, then the first passing h.b, with slot 0 checked before slot 1 in
	 * each pass. For example, if sim1 passes only h.b and sim2 passes h.c, slot 1 is chosen.
	 * Because every branch ends with slot 0 or 1, paySimId is never negative after this runs.
	 */
	public void initSimCardForPay()
	{
		String sim1 = "";
		try
		{
            sim1 = getIMSI(0);
            f.a("sim1:"+sim1);
		}catch(Exception e)
		{
			e.printStackTrace();
			f.b("Can't get imsi for sim1");
		}
		String sim2 = "";
		try
		{
			sim2 = getIMSI(1);
            f.a("sim2:"+sim2);
		}catch(Exception e)
		{
			e.printStackTrace();
			f.b("Can't get imsi for sim2");
		}
		
		paySimId = -1;
		payImsi = "000000000000000";
		
		if(h.c(sim1))
		{
			payImsi = sim1;
			paySimId = 0;
		}else if(h.c(sim2))
		{
			payImsi = sim2;
			paySimId = 1;
		}else if(h.b(sim1))
		{
			payImsi = sim1;
			paySimId = 0;
		}else if(h.b(sim2))
		{
			payImsi = sim2;
			paySimId = 1;
		}else
		{
			// With no usable IMSI, slot 0 is still chosen, so later sends go ahead on slot 0 with
			// the placeholder IMSI.
			paySimId = 0;
			payImsi = "000000000000000";
		}
		
		f.a("Sim for pay:"+paySimId);
	}
	
	/**
	 * payImsi is only empty before the first selection. If init has not run, the IMSI reads fail
	 * inside callSimMethod, the failure is caught above, and the placeholder is returned.
	 */
	public String getImsiForPay()
	{
		if(TextUtils.isEmpty(payImsi))
		{
			initSimCardForPay();
		}
		return payImsi;
	}
	
	/**
	 * Each getter forwards its method name to callSimMethod and casts the result.
	 * ISim.UnsupportedException from callSimMethod, when no back end answers, propagates to the
	 * caller.
	 */
	public String getNetworkOperator(int simId)
	{
		return (String)this.callSimMethod("getNetworkOperator", new Class[]{int.class}, new Object[]{simId});
	}
	public String getSimOperator(int simId)
	{
		return (String)this.callSimMethod("getSimOperator", new Class[]{int.class}, new Object[]{simId});
	}
	public String getSimSerialNumber(int simId)
	{
		return (String)this.callSimMethod("getSimSerialNumber", new Class[]{int.class}, new Object[]{simId});
	}
	public String getIMSI(int simId)
	{
		return (String)this.callSimMethod("getIMSI", new Class[]{int.class}, new Object[]{simId});
	}
	public String getIMEI(int simId)
	{
		return (String)this.callSimMethod("getIMEI", new Class[]{int.class}, new Object[]{simId});
	}
	public int getSimState(int simId)
	{
		return (Integer)this.callSimMethod("getSimState", new Class[]{int.class}, new Object[]{simId});
	}
	public boolean isDataConnectEnabled(int simId)
	{
		return (Boolean)this.callSimMethod("isDataConnectEnabled", new Class[]{int.class}, new Object[]{simId});
	}
	public boolean isNetworkRoaming(int simId)
	{
		return (Boolean)this.callSimMethod("isNetworkRoaming", new Class[]{int.class}, new Object[]{simId});
	}
	
	public static interface SmsSendListener
	{
		enum SmsSendResult
		{
			SMS_SEND_SUCC, SMS_SEND_FAIL, SMS_SEND_TIMEOUT, SMS_SEND_BUSY
		};
		
		/**
		 * action is echoed back so a caller can match the result to its request.
		 */
		void onSmsSendResult(SmsSendResult result, String action);
	}
	SmsSendListener _smsSendListener;
	String _smsSendAction;
	/**
	 * paySimId < 0 only holds before initSimCardForPay has run. While a send is pending, any
	 * further call gets SMS_SEND_BUSY at once. If the back-end call throws, the caller's listener
	 * is invoked synchronously from inside this method.
	 */
	public void sendTextMessage(String dest, String msg, String action, SmsSendListener smsListener)
	{
		if(paySimId < 0)
		{
			smsListener.onSmsSendResult(SmsSendResult.SMS_SEND_FAIL, action);
			return;
		}
		
		if(_smsSendBusy)
		{
			smsListener.onSmsSendResult(SmsSendResult.SMS_SEND_BUSY, action);
			return;
		}
		_smsSendBusy = true;
		_smsSendListener = smsListener;
		_smsSendAction = action;
		// Times out after 25 s, logging each second. CountDownTimer posts to a Handler on the
		// calling thread, so this must run on a thread with a Looper.
		_countDownTimer = new MyCount(this, 25000, 1000);
		_countDownTimer.start();
		
		Intent intent = new Intent(action);
		// The sent intent and the receiver filter share the caller's action string, so the action
		// should be unique to this sender. FLAG_ONE_SHOT lets the PendingIntent fire only once.
		PendingIntent sentIntent = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		_smsSendReceiver = new MyBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter(action);
		// Registered before the send so a fast result broadcast is not missed.
		_context.registerReceiver(_smsSendReceiver, filter);
		
		try
		{
			// Null service centre and null delivery intent: the default centre is used and no
			// delivery report is requested. A back end that returns normally, even with false,
			// counts as sent here, and the outcome then comes from the broadcast or the timeout.
			this.callSimMethod("sendTextMessage", new Class[]{int.class, String.class, String.class, String.class, PendingIntent.class, PendingIntent.class}, new Object[]{paySimId, dest, null, msg, sentIntent, null});
		}catch(Exception e)
		{
			// Routed through the inner listener so the receiver and timer are torn down and the
			// busy flag is cleared.
			_smsSendListenerInner.onSmsSendResult(SmsSendResult.SMS_SEND_FAIL, _smsSendAction);
		}
	}
	
	/**
	 * Same flow as sendTextMessage, but with a 15 s timeout and the back end's sendDataMessage.
	 * The payload string is handed to the back end unconverted.
	 */
	public void sendDataMessage(String dest, String msg, String action, SmsSendListener smsListener)
	{
		if(paySimId < 0)
		{
			smsListener.onSmsSendResult(SmsSendResult.SMS_SEND_FAIL, action);
			return;
		}
		
		if(_smsSendBusy)
		{
			smsListener.onSmsSendResult(SmsSendResult.SMS_SEND_BUSY, action);
			return;
		}
		_smsSendBusy = true;
		_smsSendListener = smsListener;
		_smsSendAction = action;
		_countDownTimer = new MyCount(this, 15000, 1000);
		_countDownTimer.start();
		
		Intent intent = new Intent(action);
		PendingIntent sentIntent = PendingIntent.getBroadcast(_context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		_smsSendReceiver = new MyBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter(action);
		_context.registerReceiver(_smsSendReceiver, filter);
		
		try
		{
			this.callSimMethod("sendDataMessage", new Class[]{int.class, String.class, String.class, String.class, PendingIntent.class, PendingIntent.class}, new Object[]{paySimId, dest, null, msg, sentIntent, null});
		}catch(Exception e)
		{
			_smsSendListenerInner.onSmsSendResult(SmsSendResult.SMS_SEND_FAIL, _smsSendAction);
		}
	}

    /**
     * Single exit for success, failure and timeout. Errors during teardown, such as unregistering
     * an already removed receiver, are swallowed so the caller is still notified.
     */
    SmsSendListener _smsSendListenerInner = new SmsSendListener() {
        @Override
        public void onSmsSendResult(SmsSendResult result, final String action) {
            try
            {
                SimHelper.this._context.unregisterReceiver(SimHelper.this._smsSendReceiver);
                SimHelper.this._smsSendReceiver = null;
                if(SimHelper.this._countDownTimer != null)
                {
                    SimHelper.this._countDownTimer.cancel();
                    SimHelper.this._countDownTimer = null;
                }
            }catch(Exception e)
            {

            }

            if(result == SmsSendResult.SMS_SEND_TIMEOUT || result == SmsSendResult.SMS_SEND_FAIL)
            {

            }else
            {
                if(result == SmsSendResult.SMS_SEND_SUCC)
                {

                }
            }

			if(null != _smsSendListener)
			{
				_smsSendListener.onSmsSendResult(result, action);
			}
		
			// Cleared after the callback, so a new send started from inside the caller's listener
			// gets SMS_SEND_BUSY.
			_smsSendBusy = false;
        }
    };
	
	static class MyCount extends CountDownTimer
	{
		final SimHelper owner;

		public MyCount(SimHelper owner, long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
			this.owner = owner;
		}

		@Override
		public void onFinish()
		{
			owner._smsSendListenerInner.onSmsSendResult(SmsSendResult.SMS_SEND_TIMEOUT, owner._smsSendAction);
		}
		
		@Override
		public void onTick(long millisUntilFinished)
		{
			// Logs whole seconds left, e.g. 24999 ms prints 24.
			f.a("sms send countdown:"+millisUntilFinished/1000);
		}
		
	}
	
	static class MyBroadcastReceiver extends BroadcastReceiver
	{
		final SimHelper owner;

		MyBroadcastReceiver(SimHelper owner)
		{
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null) {
				return;
			} 
			f.a("sms:"+intent.getAction()+" result:"+this.getResultCode());
			// The SMS service sets the result code on the sent broadcast, and only
			// Activity.RESULT_OK counts as success.
			if(intent.getAction().equals(owner._smsSendAction))
			{
				if(this.getResultCode() == Activity.RESULT_OK)
				{
					owner._smsSendListenerInner.onSmsSendResult(SmsSendResult.SMS_SEND_SUCC, owner._smsSendAction);
				}else
				{
					owner._smsSendListenerInner.onSmsSendResult(SmsSendResult.SMS_SEND_FAIL, owner._smsSendAction);
				}
			}
		}
		
	}
	
    /**
     * Tries _prefered first. Any exception from it, including the method being absent on that
     * class, falls through to the list scan, which skips _prefered. The first list entry whose
     * reflected call returns normally becomes _prefered for all later calls, whatever the method
     * name. For example, if Android51Sim throws for getIMEI and MTK44Sim succeeds, MTK44Sim is
     * then tried first for getIMSI too.
     */
    private Object callSimMethod(String methodName, Class[] methodArgTypes, Object[] methodArgs)
    {
        Object ret = null;
        
        try
        {
        	if(null != _prefered)
        	{
        		f.a("Try "+_prefered.getName()+" func:"+methodName);
                // ReflectHelper finds the method via getDeclaredMethod on the back end's own
                // class, so it must be declared there, not inherited.
                return ReflectHelper.callMethod(_prefered, methodName, methodArgTypes, methodArgs);
        	}
        }catch(Exception e)
        {
        	
        }
        
        List impls = _simImpls;
        for(int i=0; i<impls.size(); i++)
        {
        	ISim sim = (ISim)impls.get(i);
            try
            {
            	if(_prefered == sim)
            	{
            		continue;
            	}
            	f.a("Try "+sim.getName()+" func:"+methodName);
                ret = ReflectHelper.callMethod(sim, methodName, methodArgTypes, methodArgs);
                _prefered = sim;
                return ret;
            }
            catch (Throwable t)
            {
            }
        }
        
        try
        {
        	if(null != _defaultImpl)
        	{
        		f.a("Try "+ _defaultImpl.getName()+" func:"+methodName);
        		ret = ReflectHelper.callMethod(_defaultImpl, methodName, methodArgTypes, methodArgs);
        		return ret;
        	}
        }catch(Exception e)
        {
        }
        

        f.a(String.format("NO implementation found for method(%s)", methodName));
        // Reached only when every back end threw. Their individual exceptions are discarded.
        throw new ISim.UnsupportedException(String.format("NO implementation found for method(%s)",
                methodName));     
    }
}

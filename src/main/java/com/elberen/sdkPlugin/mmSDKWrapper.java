/*
 * Static front that forwards game calls and Activity lifecycle events to one mmStoreInterface
 * object, and lets a native or Unity layer call that object's public methods by name through
 * reflection. The target is set directly with setStoreInterface, or by class with
 * setStoreInterfaceClass, in which case getStoreInterface builds it lazily with the no-argument
 * constructor. Until either is called, a plain mmStoreInterface is built. The forwarding and
 * reflective methods all fetch the target through getStoreInterface, so a class change takes
 * effect on the next call.
 */
package com.elberen.sdkPlugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * mmSDK接口与外部调用的主要接口的封装<br>
 * SDK接口动态分发封装，支持按方法名反射调用<br>
 */
public class mmSDKWrapper
{
	/**
	 * Lazily created by getInstance; every other member is static, so this object holds no state
	 * of its own.
	 */
	static mmSDKWrapper instance = null;
	/**
	 * Set by onCreate(Activity) and cleared by onDestroy; mmStoreInterface reads it in
	 * networkReachable and exit, so it must be set before those run.
	 */
	public static Activity mainActivity = null;

	/**
	 * Replaced only by setStoreInterface or when getStoreInterface finds the dirty flag set.
	 */
	private static mmStoreInterface _storeInterface = null;
	private static Class<? extends mmStoreInterface> _interfaceClass = mmStoreInterface.class;

	/**
	 * Starts true so the first getStoreInterface call builds a plain mmStoreInterface from the
	 * default class.
	 */
	private static boolean _interfaceClassDirty = true;

	public static mmSDKWrapper getInstance()
	{
		if( instance == null )
		{
			instance = new mmSDKWrapper();
		}
		return instance;
	}

	/**
	 * Keeps the given object and records its runtime class, clearing the flag so getStoreInterface
	 * returns this object instead of building another.
	 */
	public static void setStoreInterface( mmStoreInterface storeInterface )
	{
		mmSDKWrapper._storeInterface = storeInterface;
		mmSDKWrapper._interfaceClass = mmSDKWrapper._storeInterface.getClass();
		mmSDKWrapper._interfaceClassDirty = false;
	}

	/**
	 * Only a class different from the current one sets the flag, so passing the same class again
	 * keeps the existing object; the new one is built on the next getStoreInterface call.
	 */
	public static void setStoreInterfaceClass( Class< ? extends mmStoreInterface > interfaceClass )
	{
		if( mmSDKWrapper._interfaceClass != interfaceClass )
		{
			mmSDKWrapper._interfaceClass = interfaceClass;
			mmSDKWrapper._interfaceClassDirty = true;
		}
	}

	public static mmStoreInterface getStoreInterface()
	{
		if( mmSDKWrapper._interfaceClassDirty )
		{
			try
			{
				// If instantiation fails the trace is printed, the flag stays set so the next call
				// tries again, and the previous object is returned (null if none was ever built).
				mmSDKWrapper._storeInterface = mmSDKWrapper._interfaceClass.newInstance();
				mmSDKWrapper._interfaceClassDirty = false;
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}

		return mmSDKWrapper._storeInterface;
	}

	/**
	 * 游戏启动，保存主Activity
	 */
	public static void onCreate( Activity activity )
	{
		// Stored before forwarding so the store's onCreate can already use mainActivity.
		mmSDKWrapper.mainActivity = activity;
		mmSDKWrapper.onCreate();
	}


	/**
	 * 用户SDK初始化
	 */
	public static void init()
	{
		mmSDKWrapper.getStoreInterface().init();
	}
	/**
	 * 是否登录
	 */
	public static boolean isLogin()
	{
		return mmSDKWrapper.getStoreInterface().isLogin();
	}
	/**
	 * 登录接口
	 */
	public static void login()
	{
		mmSDKWrapper.getStoreInterface().login();
	}

	/**
	 * 获取用户的uid
	 */
	public static String getUid()
	{
		return mmSDKWrapper.getStoreInterface().getUid();
	}
	/**
	 * 显示用户sdk的工具条
	 */
	public static void showToolBar( int place )
	{
		mmSDKWrapper.getStoreInterface().showToolBar( place );
	}
	/**
	 * 切换账号
	 */
	public static void switchUser()
	{
		mmSDKWrapper.getStoreInterface().switchUser();
	}

	public static String storeId()
	{
		return mmSDKWrapper.getStoreInterface().storeId();
	}

	/**
	 * 网络是否可达
	 */
	public static boolean isNetworkEnable()
	{
		return mmSDKWrapper.getStoreInterface().networkReachable();
	}

	/**
	 * 退出登录
	 */
	public static void logout()
	{
		mmSDKWrapper.getStoreInterface().logout();
	}
	/**
	 * 开始交易
	 */
	public static void purchase( String json )
	{
		mmSDKWrapper.getStoreInterface().purchase( json );
	}

	/**
	 * 获取订单id
	 */
	public static String getOrderId()
	{
		return mmSDKWrapper.getStoreInterface().getOrderId();
	}
	/**
	 * 进入用户平台接口
	 */
	public static void enterPlatform()
	{
		mmSDKWrapper.getStoreInterface().enterPlatform();
	}

	public static void setAccount( String json )
	{
		mmSDKWrapper.getStoreInterface().setAccount( json );
	}
	/**
	 * Application创建回调，当前为空实现
	 */
	public static void registerApplication(Application app)
	{
	}

	/**
	 * 游戏启动回调:私有
	 */
	private static void onCreate()
	{
		mmSDKWrapper.getStoreInterface().onCreate();
	}
	/**
	 * 游戏销毁
	 */
	public static void onDestroy()
	{
		mmSDKWrapper.getStoreInterface().onDestroy();
        // Cleared only after forwarding so the store's onDestroy still sees the Activity.
        mmSDKWrapper.mainActivity = null;
    }
	/**
	 * 游戏暂停
	 */
	public static void onPause()
	{
		mmSDKWrapper.getStoreInterface().onPause();
	}
	/**
	 * 游戏继续
	 */
	public static void onResume()
	{
		mmSDKWrapper.getStoreInterface().onResume();
	}

	/**
	 * 游戏开启
	 */
	public static void onStart()
	{
		mmSDKWrapper.getStoreInterface().onStart();
	}

	/**
	 * 游戏停止
	 */
	public static void onStop()
	{
		mmSDKWrapper.getStoreInterface().onStop();
	}

	/**
	 * 游戏重启
	 */
	public static void onRestart()
	{
		mmSDKWrapper.getStoreInterface().onRestart();
	}

	/**
	 * activity的结果响应
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		mmSDKWrapper.getStoreInterface().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * activity的配置改变事件
	 */
	public static void onConfigurationChanged( Configuration newConfig )
	{
		mmSDKWrapper.getStoreInterface().onConfigurationChanged( newConfig );
	}

	/**
	 * activity的新的Intent
	 */
	public static void onNewIntent( Intent intent )
	{
		mmSDKWrapper.getStoreInterface().onNewIntent( intent );
	}

	//*****C/Unity 调用 ***/////
	/**
	 * 是否支持此功能
	 */
	public static boolean isSupportFunc(String methodName)
	{
		Method m = getMethodByName(methodName);
		if (m == null) return false;
		else return true;
	}

	/**
	 * Finds a public no-argument method, inherited ones included, on the current store object's
	 * runtime class; a missing name prints the trace and yields null, which isSupportFunc turns
	 * into false.
	 */
	static Method getMethodByName(String methodName)
	{
		Method m = null;
		try
		{
			m = mmSDKWrapper.getStoreInterface().getClass().getMethod( methodName );
		}
		catch ( NoSuchMethodException e )
		{
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * 是否支持此功能
	 */
	public static boolean isSupportFunc(String methodName, String param)
	{
		Method m = getMethodByName(methodName, param);
		if (m == null) return false;
		else return true;
	}

	static Method getMethodByName(String methodName, String param)
	{
		Method m = null;
		try
		{
			// The runtime class of param is String, so this matches a one-String overload such as
			// purchase or setAccount; param must be non-null because its class picks the overload.
			m = mmSDKWrapper.getStoreInterface().getClass().getMethod( methodName, param.getClass() );
		}
		catch ( NoSuchMethodException e )
		{
			e.printStackTrace();
		}
		return m;
	}

	/**
	 * 调用 bool 返回的函数
	 */
	public static boolean callBoolFunc(String methodName)
	{
		Method m = getMethodByName(methodName);
		if (m == null) return false;
		boolean result = false;
		try
		{
			// The named method must return boolean because the result is cast and unboxed;
			// exceptions thrown inside it arrive wrapped in InvocationTargetException, leaving
			// result false.
			result = (Boolean) m.invoke( mmSDKWrapper.getStoreInterface() );
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalArgumentException e )
		{
			e.printStackTrace();
		}
		catch ( InvocationTargetException e )
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 调用 int 返回的 函数
	 */
	public static int callIntFunc(String methodName)
	{
		Method m = getMethodByName(methodName);
		if (m == null) return 0;
		int result = 0;
		try
		{
			// Same pattern for an int-returning method; 0 comes back when the method is missing or
			// the call fails.
			result = (Integer) m.invoke( mmSDKWrapper.getStoreInterface() );
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalArgumentException e )
		{
			e.printStackTrace();
		}
		catch ( InvocationTargetException e )
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 调用 void 的函数
	 */
	public static void callVoidFunc(String methodName)
	{
		Method m = getMethodByName(methodName);
		if (m == null) return;
		try
		{
			m.invoke( mmSDKWrapper.getStoreInterface() );
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalArgumentException e )
		{
			e.printStackTrace();
		}
		catch ( InvocationTargetException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 调用 void 的函数传参string
	 */
	public static void callVoidFunc(String methodName, String jsonParam)
	{
		// An unknown name is logged and skipped.
		Method m = getMethodByName(methodName, jsonParam);
		if (m == null)
		{
			Log.i( "mmsdk", "method :" + methodName + " with param:" + jsonParam + " is not support" );
			return;
		}

		try
		{
			// For example, the name purchase with JSON text holding product_id p1 resolves
			// purchase(String) and hands it that text unchanged.
			m.invoke( mmSDKWrapper.getStoreInterface(), jsonParam );
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalArgumentException e )
		{
			e.printStackTrace();
		}
		catch ( InvocationTargetException e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * 调用 object 反参的函数
	 */
	public static Object callObjectFunc(String methodName)
	{
		Method m = getMethodByName(methodName);
		if (m == null)
		{
			Log.i( "mmsdk", "method :" + methodName + " is not support" );
			return null;
		}

		Object obj = null;
		try
		{
			// Gives back whatever the method returns, boxed for primitives, or null for a void
			// method or a failed call.
			obj = m.invoke( mmSDKWrapper.getStoreInterface() );
		}
		catch ( IllegalAccessException e )
		{
			e.printStackTrace();
		}
		catch ( IllegalArgumentException e )
		{
			e.printStackTrace();
		}
		catch ( InvocationTargetException e )
		{
			e.printStackTrace();
		}
		return obj;
	}
}

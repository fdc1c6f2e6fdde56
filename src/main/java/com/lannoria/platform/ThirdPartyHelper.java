/*
 * Calls into a third-party SDK chosen by an integer type, through reflection. The type is looked
 * up in PayTypeConstants to build the class name com.lannoria.<sdk>.ThirdPartySdk, whose static
 * getInstance supplies the object the named public method runs on. Missing classes or methods and
 * exceptions thrown inside the target are printed and produce a null result, so callers treat null
 * as not handled.
 */
package com.lannoria.platform;

import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.PayTypeConstants;

import java.lang.reflect.Method;

/**
 * 通过反射调用第三方sdk方法
 */
public class ThirdPartyHelper {

	/**
	 * 调用具有返回值的第三方sdk方法
	 * 
	 * @param payType第三方sdk类型
	 * @param methodName方法名，方法不带参数
	 * @return 方法返回结果
	 */
	public static Object invokeThirdSdkMethod(int payType, String methodName) {
		return invokeThirdSdkMethod(payType, methodName, null, null);
	}

	/**
	 * 调用第三方sdk生命周期方法
	 * 
	 * @param methodName生命周期方法名称，方法不带参数
	 */
	public static void invokeThirdSdkLifeCycleMethod(String methodName) {
		invokeThirdSdkLifeCycleMethod(methodName, null, null);
	}

	/**
	 * 调用第三方sdk生命周期方法
	 * 
	 * @param methodName生命周期方法名称，方法携带参数
	 * @param parameterTypes方法参数类型
	 * @param args方法参数值
	 */
	public static void invokeThirdSdkLifeCycleMethod(String methodName, Class<?>[] parameterTypes,
			Object[] args) {
		// Lifecycle events go to every configured pay SDK, and to the login SDK only if it was not
		// among them, so a login SDK that is also a pay SDK is not called twice.
		boolean invoke = false;
		for (int i = 0; i < AppConfig.payTypeIntArray.size(); i++) {
			int payType = AppConfig.payTypeIntArray.get(i);
			invokeThirdSdkMethod(payType, methodName, parameterTypes, args);
			if (payType == AppConfig.loginType) {
				invoke = true;
			}
		}

		if (!invoke) {
			invokeThirdSdkMethod(AppConfig.loginType, methodName,
					parameterTypes, args);
		}
	}

	/**
	 * 调用第三方sdk方法
	 * 
	 * @param payType第三方sdk类型
	 * @param methodName方法名称
	 * @param parameterTypes方法参数类型
	 * @param args方法参数值
	 * @return 方法返回结果
	 */
	public static Object invokeThirdSdkMethod(int payType, String methodName,
			Class<?>[] parameterTypes, Object[] args) {
		Object result = null;
		try {
			Class<?> mClass = buildSdkClass(payType);
			Method getInstance = mClass.getMethod("getInstance");
			// getInstance is static, so the receiver passed to invoke is ignored.
			Object obj = getInstance.invoke(mClass);
			// args decides which overload is looked up: with null args the no-argument method is
			// used even when parameterTypes is given.
			if (args != null) {
				Method method = mClass.getMethod(methodName, parameterTypes);
				result = method.invoke(obj, args);
			} else {
				Method method = mClass.getMethod(methodName);
				result = method.invoke(obj);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 构建sdk类类型
	 * 
	 * @param payType第三方sdk类型
	 * @return sdk类类型
	 * @throws ClassNotFoundException
	 */
	private static Class<?> buildSdkClass(int payType)
			throws ClassNotFoundException {
		StringBuffer buffer = new StringBuffer();
		buffer.append("com.lannoria.");
		// Example: if the lookup returns "foo", the loaded class is
		// com.lannoria.foo.ThirdPartySdk.
		String sdkName = PayTypeConstants.array.get(payType, "sdk");
		buffer.append(sdkName);
		buffer.append(".").append("ThirdPartySdk");
		return Class.forName(buffer
				.toString());
	}

}

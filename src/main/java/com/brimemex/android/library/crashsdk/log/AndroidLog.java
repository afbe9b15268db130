/*
 * Forwards log calls at five levels to android.util.Log, resolved by name through reflection
 * rather than linked directly. A static block looks up each level's (tag, message) method and its
 * Throwable-taking variant once. Each override returns early unless debugable is true. Otherwise
 * it replaces a null message with an empty string and invokes the cached method with getTag(),
 * except that a call with a null cause is delegated to the one-argument overload. Reflection
 * failures are rethrown wrapped in RuntimeException.
 */
package com.brimemex.android.library.crashsdk.log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射调用android.util.Log
 * 
 */
public class AndroidLog extends Log{

	private static Class mAndroidLogClass;
	/**
	 * Rows are the levels v, d, i, w and e at indexes 0 to 4. Column 0 holds the (tag, message)
	 * method and column 1 the variant that also takes a Throwable, so mMethods[3][1] is w with a
	 * cause.
	 */
	private static Method[][] mMethods;
	
	static{
		try{
			// Lookups stop at the first failure, and that exception is only printed. Entries not
			// yet filled stay null, and the whole array stays null if the class itself is absent.
			mAndroidLogClass = Class.forName("android.util.Log");
			mMethods = new Method[5][2];
			
			mMethods[0][0] = mAndroidLogClass.getDeclaredMethod("v", String.class, String.class);
			mMethods[0][1] = mAndroidLogClass.getDeclaredMethod("v", String.class, String.class, Throwable.class);
			
			mMethods[1][0] = mAndroidLogClass.getDeclaredMethod("d", String.class, String.class);
			mMethods[1][1] = mAndroidLogClass.getDeclaredMethod("d", String.class, String.class, Throwable.class);
			
			mMethods[2][0] = mAndroidLogClass.getDeclaredMethod("i", String.class, String.class);
			mMethods[2][1] = mAndroidLogClass.getDeclaredMethod("i", String.class, String.class, Throwable.class);
			
			mMethods[3][0] = mAndroidLogClass.getDeclaredMethod("w", String.class, String.class);
			mMethods[3][1] = mAndroidLogClass.getDeclaredMethod("w", String.class, String.class, Throwable.class);
			
			mMethods[4][0] = mAndroidLogClass.getDeclaredMethod("e", String.class, String.class);
			mMethods[4][1] = mAndroidLogClass.getDeclaredMethod("e", String.class, String.class, Throwable.class);
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	AndroidLog(String tag) {
		super(tag);
	}

	@Override
	void v(boolean debugable, CharSequence msg) {
		// When debugable is false, nothing is logged and no reflection call is made.
		if(!debugable) return;
		try {
			if(msg == null) {
				msg = "";
			}
			
			// The receiver is null because the android.util.Log methods are static. toString turns
			// any CharSequence, such as a StringBuilder, into the String parameter that was looked
			// up.
			mMethods[0][0].invoke(null, getTag(), msg.toString());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps whatever the Log method itself threw. Rethrowing it
			// unchecked keeps these methods free of checked exceptions.
			throw new RuntimeException(e);
		}
	}

	@Override
	void v(boolean debugable, CharSequence msg, Throwable cause) {
		if(!debugable) return;
		
		// With no cause, it calls the one-argument v(msg) overload instead of the Throwable
		// variant, so a null Throwable never reaches mMethods[0][1].
		if(cause == null) {
			v(msg);
		}else {
			try {
				if(msg == null) {
					msg = "";
				}
				
				// Column 1 takes the Throwable as a third argument, matching the lookup of
				// v(String, String, Throwable).
				mMethods[0][1].invoke(null, getTag(), msg.toString(), cause);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	void d(boolean debugable, CharSequence msg) {
		// d repeats the v pattern on row 1, and i, w and e below use rows 2, 3 and 4.
		if(!debugable) return;
		
		try {
			if(msg == null) {
				msg = "";
			}
			
			mMethods[1][0].invoke(null, getTag(), msg.toString());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	void d(boolean debugable, CharSequence msg, Throwable cause) {
		if(!debugable) return;
		
		if(cause == null) {
			d(msg);
		}else {
			try {
				if(msg == null) {
					msg = "";
				}
				
				mMethods[1][1].invoke(null, getTag(), msg.toString(), cause);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	void i(boolean debugable, CharSequence msg) {
		if(!debugable) return;
		
		try {
			if(msg == null) {
				msg = "";
			}
			
			mMethods[2][0].invoke(null, getTag(), msg.toString());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	void i(boolean debugable, CharSequence msg, Throwable cause) {
		if(!debugable) return;
		
		if(cause == null) {
			i(msg);
		}else {
			try {
				if(msg == null) {
					msg = "";
				}
				
				mMethods[2][1].invoke(null, getTag(), msg.toString(), cause);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	void w(boolean debugable, CharSequence msg) {
		if(!debugable) return;
		
		try {
			if(msg == null) {
				msg = "";
			}
			
			// Row 3 resolves to android.util.Log.w(String, String).
			mMethods[3][0].invoke(null, getTag(), msg.toString());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	void w(boolean debugable, CharSequence msg, Throwable cause) {
		if(!debugable) return;
		
		if(cause == null) {
			w(msg);
		}else {
			try {
				if(msg == null) {
					msg = "";
				}
				
				mMethods[3][1].invoke(null, getTag(), msg.toString(), cause);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	void e(boolean debugable, CharSequence msg) {
		if(!debugable) return;
		
		try {
			if(msg == null) {
				msg = "";
			}
			
			mMethods[4][0].invoke(null, getTag(), msg.toString());
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	void e(boolean debugable, CharSequence msg, Throwable cause) {
		if(!debugable) return;
		
		if(cause == null) {
			e(msg);
		}else {
			try {
				if(msg == null) {
					msg = "";
				}
				
				// The last row, index 4, matches e(String, String, Throwable). Adding a level
				// would need a larger first dimension in the static block.
				mMethods[4][1].invoke(null, getTag(), msg.toString(), cause);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

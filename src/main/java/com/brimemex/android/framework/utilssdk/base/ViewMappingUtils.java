/*
 * Binds views to fields by reflection: each field annotated with ViewMapping is set to the view
 * under root whose identifier is looked up from the annotation's name and type in the context's
 * package. mapActivityView sets the content layout before mapping against the window decor view,
 * so the views exist when they are looked up.
 */
package com.brimemex.android.framework.utilssdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * 主要功能: 映射view
 */
public final class ViewMappingUtils {

	public static void mapActivityView(Activity activity, int setContentViewId) {
		activity.setContentView(setContentViewId);
		ViewMappingUtils.mapView(activity, activity.getWindow().getDecorView());
	}

	public static void mapView(Object owner, View root) {
		Context context = root.getContext();
		// getDeclaredFields covers only fields declared on the runtime class itself, not inherited
		// ones; the three-argument overload maps fields of a chosen class.
		Field fields[] = owner.getClass().getDeclaredFields();
		for (Field field : fields) {
			ViewMapping viewMapping = field.getAnnotation(ViewMapping.class);
			if (viewMapping != null) {
				View target = root.findViewById(context.getResources()
						.getIdentifier(viewMapping.mapName(),
								viewMapping.mapType(), context.getPackageName()));
				// When no view is found, the field keeps its previous value and no error is
				// raised.
				if (target != null) {
					field.setAccessible(true);
					try {
						// The field's type must accept the found view; a mismatch makes set throw
						// IllegalArgumentException, which is not caught here.
						field.set(owner, target);
					} catch (IllegalAccessException e) {
						throw new RuntimeException("mapping error! \n" + field);
					}
				}
			}
		}
	}

	/**
	 * Reads fields from ownerClass instead of the owner's runtime class, so a base class can map
	 * its own private fields; owner must be an instance of ownerClass.
	 */
	public static void mapView(Object owner, Class ownerClass, View root) {
		Context context = root.getContext();
		Field fields[] = ownerClass.getDeclaredFields();
		for (Field field : fields) {
			ViewMapping viewMapping = field.getAnnotation(ViewMapping.class);
			if (viewMapping != null) {
				View target = root.findViewById(context.getResources()
						.getIdentifier(viewMapping.mapName(),
								viewMapping.mapType(), context.getPackageName()));

				if (target != null) {
					field.setAccessible(true);
					try {
						field.set(owner, target);
					} catch (IllegalAccessException e) {
						throw new RuntimeException("mapping error! \n" + field);
					}
				}
			}
		}
	}

	/**
	 * Retained at runtime because mapView reads it by reflection; TYPE is an allowed target, but
	 * only annotations on fields are read.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.FIELD, ElementType.TYPE})
	public @interface ViewMapping {

		String mapName();

		// Resource type passed to getIdentifier, such as "id".
		String mapType();
	}
}

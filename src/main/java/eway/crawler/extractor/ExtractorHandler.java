/*
 * Indexes the extractor's public methods by their MethodHandlerAnnotation key and calls the one
 * for a given key by reflection on that same extractor.
 */
package eway.crawler.extractor;

import eway.crawler.model.MethodHandlerAnnotation;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each config key to the extractor's public method annotated with it.
 */
public class ExtractorHandler {

	Map<String, Method> map = new HashMap<>();
	private Object extractor;

	public ExtractorHandler(Object extractor) {
		this.extractor = extractor;
		for (Method method : extractor.getClass().getMethods()) {
			MethodHandlerAnnotation annotation = method.getAnnotation(MethodHandlerAnnotation.class);
			if (annotation != null) {
				map.put(annotation.key(), method);
			}
		}
	}

	public Object invoke(String key, Object[] args) throws Exception {
		// A key with no annotated method gives a NullPointerException here.
		return map.get(key).invoke(extractor, args);
	}
}

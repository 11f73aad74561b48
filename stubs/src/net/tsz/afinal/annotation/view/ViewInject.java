// Stand-in for afinal's @ViewInject (net.tsz.afinal, not served by any registry here): the field annotation that
// BaseActivity reads to find each view by id. Only id() is used by the app.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 * Only id() is declared here; afinal's annotation also declares click-handler attributes.
	 */
	int id();
}

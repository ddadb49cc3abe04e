// Stand-in for afinal's @ViewInject: marks an activity field that FinalActivity fills with the view of the given id.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	/**
	 * afinal's version also names click handlers.
	 */
	int id();
}

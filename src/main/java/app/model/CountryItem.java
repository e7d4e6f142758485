/*
 * Plain serializable record of one country's photo specification, all strings.
 */
package app.model;

import java.io.Serializable;

public class CountryItem implements Serializable {
	
	public String name, imageUrl, width, height, bgColor, photoKind;
}

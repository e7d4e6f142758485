/*
 * Serializable holder for one chosen photo's id and file path.
 */
package app.model;

import java.io.Serializable;

public class SelectedPhoto implements Serializable {

	public String path, id;

	public SelectedPhoto(String id, String path, String time) {
		this.id = id;
		this.path = path;
	}
}

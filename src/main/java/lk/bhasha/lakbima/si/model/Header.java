/*
 * Serializable list-row type; implementations tell section rows from item rows through isSection.
 */
package lk.bhasha.lakbima.si.model;

import java.io.Serializable;

public interface Header extends Serializable {
	public boolean isSection();

	public boolean equals(Object o);
}

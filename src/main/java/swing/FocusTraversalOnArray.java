package swing;

import com.renrolor.gui.IndexedFocusTraversalPolicy;

import java.awt.Component;

/**
 * Focus traversal policy which cycles through the given components in the
 * order of the array.
 *
 */
public class FocusTraversalOnArray extends IndexedFocusTraversalPolicy
{

	public FocusTraversalOnArray(Component[] components)
	{
		for(Component component : components)
			addComponent(component);
	}

}

package swing;

import com.renrolor.gui.IndexedFocusTraversalPolicy;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;

/**
 * Focus traversal policy which cycles through the given components in the
 * order of the array. A component inside one of them (e.g. a button of the
 * content pane) counts as that one.
 *
 */
public class FocusTraversalOnArray extends IndexedFocusTraversalPolicy
{

	private final List<Component> order;

	public FocusTraversalOnArray(Component[] components)
	{
		order = Arrays.asList(components);
		for(Component component : components)
			addComponent(component);
	}

	private Component listed(Component component)
	{
		for(Component c = component; c != null; c = c.getParent())
			if(order.contains(c))
				return c;
		return null;
	}

	@Override
	public Component getComponentAfter(Container parent, Component component)
	{
		Component c = listed(component);
		return c == null ? getFirstComponent(parent) : super.getComponentAfter(parent, c);
	}

	@Override
	public Component getComponentBefore(Container parent, Component component)
	{
		Component c = listed(component);
		return c == null ? getLastComponent(parent) : super.getComponentBefore(parent, c);
	}

}

package com.renrolor.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.HashMap;

/** Custom Focus Traversal Policy
 *  
 *  Add each component for which you want to control the traversal to the policy object.
 *  Once the components have been added you can add the policy to each component.
 *  If you add the policy to a Container then all the child components of the Container will have the policy applied.
 *
 */
public class IndexedFocusTraversalPolicy extends FocusTraversalPolicy {

	/**
	 * The two maps mirror each other: the index is the order in which the component was added,
	 * starting at 0.
	 */
	private HashMap<Integer, Component> components = new HashMap<Integer, Component>();
	private HashMap<Component, Integer> positions = new HashMap<Component, Integer>();
	private int count = 0;

	public void addComponent(Component component) {
		this.components.put(count, component);
		this.positions.put(component, count);
		count++;
	}

	@Override
	public Component getComponentAfter(Container parent, Component component) {
		// a component not added goes on with the first one
		int position = this.positions.getOrDefault(component, -1).intValue();

		// The last component wraps to the first. Example with 3 components: position 2 becomes -1,
		// so index 0 is returned.
		if (position == positions.size() - 1) {
			position = -1;
		}

		return components.get(position + 1);
	}

	@Override
	public Component getComponentBefore(Container parent, Component component) {
		// a component not added goes back to the last one
		int position = this.positions.getOrDefault(component, positions.size()).intValue();

		// The first component wraps to the last one.
		if (position == 0) {
			position = positions.size();
		}

		return components.get(position - 1);
	}

	@Override
	public Component getDefaultComponent(Container parent) {
		return this.getFirstComponent(parent);
	}

	@Override
	public Component getFirstComponent(Container parent) {
		return this.components.get(0);
	}

	@Override
	public Component getLastComponent(Container parent) {
		// With no components added, this returns null.
		return this.components.get(this.components.size() - 1);
	}
}

package com.mathworks.bde.elements.blocks.indicator;

import com.mathworks.bde.elements.blocks.Block;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Indicator blocks extend block by adding logic to allow Indicators 
 * to be attached. 
 */
public class IndicatorBlock extends Block 
{
  /** Collection of Indicator instances attached to this IndicatorBlock */
  private Collection<Indicator> indicators = null;

  /**
   * Adds an indicator to the owned indicator collection.  If 
   * no collection is owned we create a new one.
   * @param indicator indicator to add to indicator collection
   */
  public void addIndicator(Indicator indicator)
  {
    // The list exists only while there is at least one indicator. Adding an indicator that is
    // already present does nothing.
    if (indicators == null)
      indicators = new ArrayList<Indicator>();
    
    if (!indicators.contains(indicator))    
      indicators.add(indicator);
  }
	
  /**
   * Adds an indicator at the given position of the owned indicator
   * collection.  If no collection is owned we create a new one.
   * @param index position at which to insert the indicator
   * @param indicator indicator to add to indicator collection
   */
  public void addIndicator(int index, Indicator indicator)
  {
    if (indicators == null)
      indicators = new ArrayList<Indicator>();
    
    // The cast throws if configureIndicators installed a collection that is not an ArrayList. An
    // index outside 0..size throws IndexOutOfBoundsException.
    if (!indicators.contains(indicator))    
      ((ArrayList<Indicator>) indicators).add(index, indicator);
  }
	
	/**
	 * Removes an indicator from our internal collection.  The
	 * collection is released once it becomes empty.
	 * @param indicator indicator to remove
	 */
	public void removeIndicator(Indicator indicator)
	{
		if (indicators != null)
		{
			indicators.remove(indicator);
			// Emptying the collection returns it to null, so callers of getIndicators must handle
			// null.
			if (indicators.isEmpty())
			  indicators = null;
		}
	}
	
	@Override
	public Collection<Indicator> getIndicators()
	{
		return indicators;
	}
	
	/**
	 * Create the collection of indicators from the given collection.
	 * This is what allows the indicators for a new IndicatorBlock to
	 * be set.
	 * @param indicators indicators for this block
	 */
	public void configureIndicators(Collection<Indicator> indicators)
	{
		// The collection is stored as given, with no copying and no duplicate check. An empty
		// collection stays non-null.
		this.indicators = indicators;
	}
}

/*
 * Holds the key bindings for one ExtendedInputMap. Single keystrokes go straight into that input
 * map, while multi-stroke sequences are kept here in a sequence map plus an index from each first
 * stroke to the sequences that begin with it. Sequence lookups fall back to the parent map when it
 * is also an ExtendedInputMap. As a KeyBindingManagerListener, keyBindingChanged drops old
 * bindings and adds new ones whenever an action's bindings change.
 */
package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedInputMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

public class InputMapActionListener implements KeyBindingManagerListener {
	private final ExtendedInputMap fInputMap;
	/**
	 * Keys are stroke lists, which compare by element, so a lookup built from a fresh array with
	 * the same strokes finds the entry.
	 */
	private HashMap<List<KeyStroke>, Object> fSequenceMap = new HashMap<List<KeyStroke>, Object>();
	// Used for efficient checking of whether a multi-stroke keybinding matches.
	private HashMap<KeyStroke, List<List<KeyStroke>>> fStartsWithMap
	                     = new HashMap<KeyStroke, List<List<KeyStroke>>>();

	public InputMapActionListener(ExtendedInputMap map) {
		assert map != null : "input map cannot be null";
		fInputMap = map;	
	}
	
	public void put(KeyStroke[] keystrokes, Object actionKey) {
		if (keystrokes == null || keystrokes.length == 0) {
			return;
		}
		if (keystrokes.length == 1) {
			fInputMap.put(keystrokes[0], actionKey);
		} else {
			List<KeyStroke> l = Arrays.asList(keystrokes);
			// A null key unbinds a sequence, whereas a single stroke passes null straight to the
			// input map.
			if (actionKey == null) {
				remove(l);
			} else {
				put(l, actionKey);
			}
		}		
	}
	
	public void remove(KeyStroke[] keystrokes) {
		// A one-element array touches only the input map; longer arrays go to the sequence maps.
		if (keystrokes.length == 1) {
			fInputMap.remove(keystrokes[0]);
		} else {
			remove(Arrays.asList(keystrokes));
		}
	}
	
	public Object get(KeyStroke[] keystrokes) {
		if (keystrokes.length == 1) {
			return fInputMap.get(keystrokes[0]);
		} else {
		    // Fall back to the parent map if this one has no binding.
		    Object key = fSequenceMap.get(Arrays.asList(keystrokes));
		    // Only sequences fall back to the parent here; single strokes rely on the input map's
		    // own parent handling.
		    if (key == null) {
            	InputMap parent = fInputMap.getParent();

            	if (parent instanceof ExtendedInputMap) {
            	    key = ((ExtendedInputMap)parent).get(keystrokes);
            	}
            }
		    return key;
		}
	}
	
	/**
	 * Return a list of all sequences matching the specified stroke.
     *
     * @param k KeyStroke
     * @return a List containing the sequences starting with the keystroke, or
     *           an empty List if no sequences match
	 */
	public List<KeyStroke[]> getSequencesStartingWith(KeyStroke k) {
		return getSequencesStartingWith(k, null);
	}
	
	/**
	 * The recursion shares ret, so this map's matches come first and then each parent's. For
	 * example, with [ctrl-X, ctrl-S] here and [ctrl-X, ctrl-C] in the parent, asking for ctrl-X
	 * yields both, in that order.
	 */
	public List<KeyStroke[]> getSequencesStartingWith(KeyStroke k, List<KeyStroke[]> ret) {
	    if (ret == null) {
    		ret = new ArrayList();
	    }
	    List<List<KeyStroke>> sequencesForStroke = fStartsWithMap.get(k);
	    if (sequencesForStroke != null) {
		    for (int i = 0, size = sequencesForStroke.size(); i < size; i++) {
			    List<KeyStroke> seqs = sequencesForStroke.get(i);
		    
			    // Each stored list is copied into a new array, so callers cannot alter the index.
			    ret.add(seqs.toArray(new KeyStroke[seqs.size()]));
		    }
		}
	    // also collect the matching sequences of the parent map
	    InputMap parent = fInputMap.getParent();
        if (parent instanceof ExtendedInputMap) {
            ((ExtendedInputMap)parent).getSequencesStartingWith(k, ret);
        }
        return ret;
	}
	
	public void clearSequences() {
		fSequenceMap.clear();
		fStartsWithMap.clear();
	}
	
	public int sequenceCount() {
		return fSequenceMap.size();
	}
	
	private void put(List<KeyStroke> l, Object actionKey) {
		fSequenceMap.put(l, actionKey);
		// Needs a non-empty list; it is reached only with sequences of two or more strokes.
		KeyStroke startingStroke = l.iterator().next();
		List<List<KeyStroke>> sequencesForStroke = fStartsWithMap.get(startingStroke);
		if (sequencesForStroke == null) {
			sequencesForStroke = new ArrayList<List<KeyStroke>>();
			fStartsWithMap.put(startingStroke, sequencesForStroke);
			sequencesForStroke.add(l);
		} else if (!sequencesForStroke.contains(l)) {
		    sequencesForStroke.add(l);
		}
	}
	
	public void remove(List<KeyStroke> l) {
		fSequenceMap.remove(l);
		KeyStroke startingStroke = l.iterator().next();
		List<List<KeyStroke>> sequencesForStroke = fStartsWithMap.get(startingStroke);
		if (sequencesForStroke != null) {
			boolean wasPresent = sequencesForStroke.contains(l);
			if (wasPresent) {
			    sequencesForStroke.remove(l);
				// An empty list is removed, so fStartsWithMap has a key only while some sequence
				// still starts with that stroke.
				if (sequencesForStroke.size() == 0) {
					fStartsWithMap.remove(startingStroke);
				}
			}
		}
	}

    @Override
    public void keyBindingChanged(String actionID, String contextID,
            List<KeyStrokeList> oldlist, List<KeyStrokeList> newlist) {
        //Old bindings are removed from the inputmap if they still map to this action.
        if (oldlist != null) {
            Iterator<KeyStrokeList> oldItr= oldlist.iterator();
            while (oldItr.hasNext()) {
                KeyStrokeList oldBinding = oldItr.next();
                List<KeyStroke> oldStrokes = oldBinding.getKeyStrokes();
                if (oldStrokes == null || oldStrokes.isEmpty()) {
                    continue;
                }
                if (oldBinding.isMultiStroke()) {
                    assert oldStrokes.size() >= 2;
                    if (actionID.equals(fInputMap.getSequenceMapObject(oldStrokes))) {
                        fInputMap.remove(oldStrokes);
                    }
                } else {
                    assert oldStrokes.size() == 1;
                    KeyStroke onlyStroke = oldStrokes.iterator().next();
                    // Comparing actionID against the current value leaves a stroke alone when it
                    // is unbound (null) or now belongs to another action.
                    if (actionID.equals(fInputMap.get(onlyStroke))) {
                        fInputMap.remove(onlyStroke);
                    }
                }
            }
        }
        //The new bindings are added to the map.
        if (newlist != null) {
            Iterator<KeyStrokeList> newItr= newlist.iterator();
            while (newItr.hasNext()) {
                KeyStrokeList binding = newItr.next();
                // The strokes are copied into a new array, so the stored key does not share the
                // binding's own list.
                if (binding.isMultiStroke()) {
                    List<KeyStroke> bindings = binding.getKeyStrokes();
                    KeyStroke[] strokes = new KeyStroke[bindings.size()];
                    bindings.toArray(strokes);
                    put(Arrays.asList(strokes), actionID);
                } else if (binding.getKeyStrokes().size() > 0) {
                    assert binding.getKeyStrokes().size() == 1;
                    fInputMap.put(binding.getKeyStrokes().iterator().next(), actionID);
                }
            }
        }
    }
    
    /**
     * Unlike get, this reads only this map's sequences and never the parent's.
     */
    public Object getSequenceMapObject(List<KeyStroke> stroke) {
        return fSequenceMap.get(stroke);
    }

}

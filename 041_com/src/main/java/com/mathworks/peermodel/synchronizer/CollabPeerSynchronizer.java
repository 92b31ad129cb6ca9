/*
 * Adds per-property version vectors to batched synchronization. For a local property set, the
 * local client's entry is incremented (always on a client, and on the server only when a vector
 * already exists). The key-to-vector map is then attached to a copy of the event, which is queued
 * or image-diffed as in the parent. Outgoing propertiesSet messages forward that map. Incoming
 * messages drop each property that is stale by its vector or has a null value, merge every
 * incoming vector, and apply what remains in a single setProperties call.
 */
package com.mathworks.peermodel.synchronizer;

import com.mathworks.messageservice.Message;
import com.mathworks.messageservice.MessageService;
import com.mathworks.peermodel.PeerModelManagerSyncable;
import com.mathworks.peermodel.PeerNode;
import com.mathworks.peermodel.PeerNodeSyncable;
import com.mathworks.peermodel.events.Event;
import com.mathworks.peermodel.impl.EventImpl;
import com.mathworks.peermodel.synchronizer.utils.ImageDifferencer;

import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollabPeerSynchronizer extends BatchedPeerSynchronizer {

	public CollabPeerSynchronizer(String namespace,
			PeerModelManagerSyncable manager, MessageService messageService) {
		super(namespace, manager, messageService);
		
	}

	public CollabPeerSynchronizer(String namespace,
			PeerModelManagerSyncable manager, MessageService messageService,
			boolean isClient) {
		super(namespace, manager, messageService, isClient);
	}

	@Override
	public void propertySetObserver(Event event) {
		if (shouldSync(event)
				&& isReady()
				&& (event.getTarget().hasParent() || event.getTarget().equals(
						manager.getRoot()))) {
			String key = (String) event.getData().get("key");
			Object newValue = event.getData().get("newValue");
			Object oldValue = event.getData().get("oldValue");

			/*
			 * Increment the local client's version for the property and
			 * attach the resulting version vector to the event
			 */
			incrementVersionVector(event.getTarget(), key);
			// Keyed by property name, so the receiver can look up each property's vector
			// separately.
			Map versionVectors = new HashMap();
			versionVectors.put(key, ((PeerNodeSyncable)event.getTarget())
					.getVersionVector(key));
			Map<String, Object> data = new HashMap<String, Object>();
			data.putAll(event.getData());
			data.put("versionVector", versionVectors);
			// The event is rebuilt around a copied data map, so the original event's map is left
			// untouched.
			event = new EventImpl(event.getType(), event.getTarget(), data);

			// if old and new value are BufferedImage, add the image difference
			// events, rather than the raw property value event
			if (newValue instanceof BufferedImage) {
				if ((oldValue == null)
						|| !(oldValue instanceof BufferedImage)
						|| (((BufferedImage) newValue).getType() != ((BufferedImage) oldValue)
								.getType())
						|| (((BufferedImage) newValue).getWidth() != ((BufferedImage) oldValue)
								.getWidth())
						|| (((BufferedImage) newValue).getHeight() != ((BufferedImage) oldValue)
								.getHeight())) {
					eventCoalescer.add(event);
				} else {
					Collection<Map<String, Object>> diffImages = ImageDifferencer
							.computeImageDifferences((BufferedImage) oldValue,
									(BufferedImage) newValue);

					if (!diffImages.isEmpty()) {
						Map<String, Object> diffData = new HashMap<String, Object>();
						diffData.put("key", key);
						diffData.put("newValue", diffImages);
						Event imageUpdateEvent = new EventImpl("imageUpdate",
								originator, event.getTarget(), diffData);
						eventCoalescer.add(imageUpdateEvent);
					}
				}
			} else {
				eventCoalescer.add(event);
			}
		}
	}

	@Override
	public void publishPropertiesSetMessage(Event event) {
		// A node removed between queuing and flushing is skipped, not published.
		if (manager.hasById(event.getTarget().getId())) {
			final Map<String, Object> message = createNewMessage();
			message.put("targetId", event.getTarget().getId());
			message.put("properties", event.getData().get("newValues"));
			message.put("versionVector", event.getData().get("versionVector"));

			publish(getChannel(event.getType()), message);
		}
	}

	@Override
	public void propertiesSetSubscriber(Message message) {
		if (shouldSync()) {
			Map<String, Object> data = (Map) message.getData();
			String targetId = (String) data.get("targetId");
			try {
				PeerNode node = manager.getById(targetId);

				if (data.get("properties") instanceof Map) {
					Map<String, Object> properties = (Map) data
							.get("properties");
					// The keys are copied because properties is modified inside the loop. Removing
					// entries while iterating its live keySet would fail.
					Set<String> keys = new HashSet(properties.keySet());
					for (String key : keys) {
						// Incoming vector entries are read as Double, while local entries are
						// Integer. The comparison in shouldUpdateProperty unboxes the two to
						// compare them.
						Map<String, Map<String, Double>> versionVectors = (Map<String, Map<String, Double>>) data
								.get("versionVector");
						Map<String,Double> otherVersionVector = null; 
						if(versionVectors!=null){
							otherVersionVector = versionVectors.get(key);
						}
						
						if (!shouldUpdateProperty(node, key, otherVersionVector)
								|| properties.get(key) == null) {
							properties.remove(key);
						}
						/*
						 * Merge the incoming version vector whether or not the
						 * property is applied.
						 */
						updateVersionVector(node, key, otherVersionVector);
					}

					// This is called even if every property was filtered out, in which case it
					// receives an empty map.
					node.setProperties(properties, originator);
				}
			} catch (Exception e) {
				log("Unable to set properties for node " + targetId + ": "
						+ e);
			}
		}
	}

	private void incrementVersionVector(final PeerNode node, final String key) {
		final PeerNodeSyncable syncable = (PeerNodeSyncable) node;
		// On the server, a property with no vector yet is left unversioned.
		if (isClient()||syncable.getVersionVector(key)!=null) {
			syncable.incrementVersionVector(key, getClientId(), getAllPeers());
		}
	}

	private void updateVersionVector(final PeerNode node, final String key,
			Map<String, Double> otherVersionVector) {
		((PeerNodeSyncable) node).mergeVersionVectors(key, otherVersionVector);
	}

	private boolean shouldUpdateProperty(final PeerNode node, final String key,
			final Map<String, Double> otherVersionVector) {
		PeerNodeSyncable syncNode = (PeerNodeSyncable) node;
		Map<String, Integer> versionVector = syncNode.getVersionVector(key);
		if(isClient()){
			// A client applies the incoming value when it has no local vector for the property, or
			// when the message carries one.
			return versionVector==null||otherVersionVector!=null;
		}
		
		if(versionVector==null||otherVersionVector==null){
			return true;
		}
		
		// Past this point the server compares only its own client-id entry. For example, local 3
		// and remote 3 applies the value, while local 4 and remote 3 rejects it as stale.
		if(!versionVector.containsKey(getClientId())||!otherVersionVector.containsKey(getClientId())){
			return true;
		}
		
		Integer localVersion= versionVector.get(getClientId());
		Double remoteVersion = otherVersionVector.get(getClientId());
		
		return localVersion==null||remoteVersion==null||localVersion<=remoteVersion;
	}
}

// Stand-in for the host product's save wizard operation namer.
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.DelayedNameProvider;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.WizardServices;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names the operations of recorded exchanges. Each group is one exchange: the request item first,
 * then the reply item if there is one. The transport's generator names the request; a curried
 * result is completed with the reply; batch namers run once every group has been seen.
 */
public class NameGeneratorProcessor {

	public interface NameGenerator {
		INameGeneratorResult generateNameFor(RecordingStudioWizardItem item);
	}

	/** Whether a curried result needs the reply or can fall back to its own name without one. */
	public enum Status {
		REQUIRED_REPLY, OPTIONAL_REPLY
	}

	public interface INameGeneratorResult {

		/** No name could be given. */
		final class UnknownResult implements INameGeneratorResult {
			public static final UnknownResult INSTANCE = new UnknownResult();

			private UnknownResult() {
			}
		}

		/** A final answer: a name, or a batch namer to hand the group to. */
		class EndResult implements INameGeneratorResult {
			private final String m_name;
			private final DelayedNameProvider m_delayedNameProvider;

			public EndResult(String name) {
				m_name = name;
				m_delayedNameProvider = null;
			}

			public EndResult(DelayedNameProvider delayedNameProvider) {
				m_name = null;
				m_delayedNameProvider = delayedNameProvider;
			}

			public String getName() {
				return m_name;
			}

			public DelayedNameProvider getDelayedNameProvider() {
				return m_delayedNameProvider;
			}
		}

		/** An answer that waits for the next item of the exchange. */
		abstract class CurryResult implements INameGeneratorResult, NameGenerator {
			private final Status m_status;
			private final RecordingStudioWizardItem m_item;
			private final String m_name;

			public CurryResult(Status status, RecordingStudioWizardItem item, String name) {
				m_status = status;
				m_item = item;
				m_name = name;
			}

			public Status getStatus() {
				return m_status;
			}

			public RecordingStudioWizardItem getItem() {
				return m_item;
			}

			public String getName() {
				return m_name;
			}
		}
	}

	private final NameGenerator m_generator;

	public NameGeneratorProcessor(NameGenerator generator) {
		m_generator = generator;
	}

	/** Operation names with the groups they name; groups that get no name are left out. */
	public Multimap<String, List<RecordingStudioWizardItem>> process(List<List<RecordingStudioWizardItem>> groups, WizardServices services) {
		Multimap<String, List<RecordingStudioWizardItem>> names = ArrayListMultimap.create();
		Map<DelayedNameProvider, List<List<RecordingStudioWizardItem>>> delayed = new LinkedHashMap<>();
		for (List<RecordingStudioWizardItem> group : groups) {
			INameGeneratorResult result = m_generator.generateNameFor(group.get(0));
			if (result instanceof INameGeneratorResult.CurryResult) {
				INameGeneratorResult.CurryResult curry = (INameGeneratorResult.CurryResult) result;
				if (group.size() > 1) {
					result = curry.generateNameFor(group.get(1));
				} else if (curry.getStatus() == Status.OPTIONAL_REPLY) {
					result = new INameGeneratorResult.EndResult(curry.getName());
				} else {
					result = INameGeneratorResult.UnknownResult.INSTANCE;
				}
			}
			if (result instanceof INameGeneratorResult.EndResult) {
				INameGeneratorResult.EndResult end = (INameGeneratorResult.EndResult) result;
				if (end.getDelayedNameProvider() != null) {
					delayed.computeIfAbsent(end.getDelayedNameProvider(), k -> new ArrayList<>()).add(group);
				} else if (end.getName() != null) {
					names.put(end.getName(), group);
				}
			}
		}
		for (Map.Entry<DelayedNameProvider, List<List<RecordingStudioWizardItem>>> entry : delayed.entrySet()) {
			names.putAll(entry.getKey().nameAll(entry.getValue(), services));
		}
		return names;
	}
}

/*
 * Builds the tooltip text for the parallel status indicator from a snapshot of session state, and
 * wraps it in a Swing component whose hyperlinks are routed to a HyperlinkHandler. createBuilder
 * picks a TooltipBuilder factory by session state. Each factory builds a resource key from the
 * prefix, the state, the detail level and Named or Unnamed, and then an appender adds more key
 * suffixes and MessageFormat arguments in a fixed order. createTooltipText looks that key up in
 * the bundle and formats it with the arguments, so the suffix order and argument order must match
 * the bundle entries. Override text set by the client skips all of this.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.toolbox.distcomp.pmode.SessionInfo;
import com.mathworks.toolbox.distcomp.pmode.SessionInfo.SessionState;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringEscapeUtils;

public class ParallelStatusIndicatorTooltip {
  /**
   * Never null: it starts as NULL_SESSION_INFO, which createBuilder compares by identity to choose
   * the no-pool message.
   */
  private SessionInfo fSessionInfo;
  /**
   * Adds its own name to the resource key and decides, through the appender, whether duration
   * details are added; defaults to VERBOSE.
   */
  private TooltipMessageDetailLevelEnum fMessageDetailLevel;
  private static final ResourceBundle RESOURCE_BUNDLE =
      ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
  private final HyperlinkHandler fHyperlinkHandler;

  //
  // IMPORTANT: These constants must match those in the resource bundle. If these constants are
  // changed, make sure to update the relevant resources in RES_desk_localized.
  //
  private static final String RESOURCE_PREFIX = "ParallelStatus.Tooltip";
  /**
   * Each of these suffixes is added to the growing key after a dot, so a key reads like
   * prefix.STATE.LEVEL.Named followed by optional timeout and duration suffixes.
   */
  private static final String RESOURCE_UNDER1MIN = "Under1min";
  private static final String RESOURCE_OVER1MIN = "Over1min";
  private static final String RESOURCE_OVER1HR = "Over1hr";
  private static final String RESOURCE_NAMED = "Named";
  private static final String RESOURCE_UNNAMED = "Unnamed";
  private static final String RESOURCE_NO_TIMEOUT = "NoTimeout";
  private static final String RESOURCE_ERRORED = "Errored";
  private static final String RESOURCE_NO_POOL = "NoPoolOpened";
  private static final String RESOURCE_WITH_EXTEND = "WithExtend";
  private static final String RESOURCE_TIMEOUT_UNDER1MIN = "TimeoutUnder1min";
  /**
   * Passed as the shutdown argument when an appender reports that shutdown is not possible, so the
   * placeholder count stays the same.
   */
  private static final String NO_MESSAGE = "";
  /**
   * Unlike the suffixes above, this is a complete key, read straight from the bundle to fill the
   * shutdown placeholder.
   */
  private static final String RESOURCE_SHUTDOWN = RESOURCE_PREFIX + ".Shutdown";

  /**
   * Compared with the href identifier that the label reports in createComponent; the tooltip
   * text's links must use these exact identifiers.
   */
  private static final String HREF_KILL = "Kill";
  private static final String HREF_MORE = "More";
  private static final String HREF_EXTEND = "ExtendTimeOut";

  // Roughly to reflect the width/height of tooltip in existing Component
  private static final int PREFERRED_WIDTH = ResolutionUtils.scaleSize(280);
  /**
   * Width above which the label is constrained; height is the upper bound passed along with it.
   */
  private static final int PREFERRED_HEIGHT = ResolutionUtils.scaleSize(600);

  // Text that, when set, replaces the generated tooltip message.
  private String fOverrideText = null;

  /**
   * The handler may be null, in which case clicking a link does nothing.
   */
  ParallelStatusIndicatorTooltip(HyperlinkHandler fHyperlinkHandler) {
    this.fMessageDetailLevel = TooltipMessageDetailLevelEnum.VERBOSE;
    this.fHyperlinkHandler = fHyperlinkHandler;
    // By default, let's set the session info to null object pattern.
    fSessionInfo = SessionInfo.NULL_SESSION_INFO;
  }

  public TooltipMessageDetailLevelEnum getMessageDetailLevel() {
    return fMessageDetailLevel;
  }

  //
  // by default the message detail level will show all the time
  // and pop up a window expandable tooltip as well
  //
  public void setMessageDetailLevel(TooltipMessageDetailLevelEnum aMessageDetailLevel) {
    // A null level is ignored and the previous level stays in effect.
    if (aMessageDetailLevel == null) {
      return;
    }

    fMessageDetailLevel = aMessageDetailLevel;
  }

  /**
   * Updates the session information that is used to update this tooltip object.
   *
   * @param aSessionInfo - Session information details for the associated desktop session. This
   *        information is taken as a snapshot of the details for the session at the time this
   *        method is called. Must not be null; use {@link SessionInfo#NULL_SESSION_INFO} to
   *        signify if session information is unknown at present.
   */
  public void setSessionInfo(final SessionInfo aSessionInfo) {
    //
    // Throw an assert, as it is easy to track where null objects are coming from.
    //
    assert (aSessionInfo != null) : "SessionInfo cannot be null. Use "
        + "SessionInfo.NULL_SESSION_INFO if empty session information is required.";

    //
    // Update the session info that we are currently tracking.
    //
    fSessionInfo = aSessionInfo;
  }

  //
  // Builder pattern to construct the tool tip message.
  //
  public static class TooltipBuilder {

    /**
     * Resource key that grows as suffixes are appended; it is looked up only when
     * createTooltipText runs.
     */
    private StringBuilder fMessageKeyBuilder;
    /**
     * MessageFormat arguments in placeholder order: the first added fills {0}, the next {1}, and
     * so on.
     */
    private List<Object> fArgList;

    /**
     * Resets both key and arguments so every builder starts from the bare prefix.
     */
    private void initialize() {
      fArgList = new ArrayList<Object>();
      fMessageKeyBuilder = new StringBuilder(RESOURCE_PREFIX);
    }

    //
    // Builds the default tooltip message.
    //
    TooltipBuilder() {
      initialize();
      // Key becomes prefix.NoPoolOpened, with no arguments.
      addKeySuffix(RESOURCE_NO_POOL);
    }

    // Builds tooltip if pool exists, even if there is no pool open yet.
    TooltipBuilder(final SessionInfo aSessionInfo,
        final TooltipMessageDetailLevelEnum aDetailLevelEnum) {
      initialize();
      // The order here fixes the key layout: state, then detail level, then Named or Unnamed.
      addStateInfo(aSessionInfo.getState());
      addKeySuffix(aDetailLevelEnum.toString());
      //
      // Since the profile name is user-modifiable, check the contents to ensure
      // it is valid HTML by escaping any HTML content.
      //
      addProfileNameInfo(StringEscapeUtils.escapeHtml(aSessionInfo.getProfileName()));

    }

    //
    // Add arguments for the sprintf-like format string in the resource bundle.
    //
    void addArgument(final Object aObject) {
      // Call order determines the placeholder index, so callers must add arguments in the order
      // the bundle string expects.
      fArgList.add(aObject);
    }

    private void addKeySuffix(final String aSuffix) {
      fMessageKeyBuilder.append(".");
      fMessageKeyBuilder.append(aSuffix);
    }

    //
    // Retrieves tooltip text based on session state and detail level.
    //
    public String createTooltipText() {
      // ResourceBundle.getString throws MissingResourceException when the assembled key has no
      // entry, so every combination of suffixes that can be built needs a bundle entry.
      return MessageFormat.format(RESOURCE_BUNDLE.getString(fMessageKeyBuilder.toString()),
          fArgList.toArray());
    }

    private void addStateInfo(final SessionState state) {
      addKeySuffix(state.toString());
    }

    private void addProfileNameInfo(final String aProfileName) {
      // The test runs on the escaped name; a named profile becomes argument {0}, ahead of any
      // argument the appender adds.
      if (aProfileName.isEmpty()) {
        addKeySuffix(RESOURCE_UNNAMED);
      } else {
        addKeySuffix(RESOURCE_NAMED);
        addArgument(aProfileName);
      }
    }

    /**
     * Adds timeout information to the argument list of the builder.
     *
     * @param aTimeout - The engine shutdown timeout in seconds.
     * @param aRemainingSeconds - Engine shutdown timeout remaining.
     */
    private void addTimeoutInfo(final long aTimeout, final long aRemainingSeconds) {
      // Long.MAX_VALUE means no idle timeout, which only adds the NoTimeout suffix and no
      // arguments.
      if (aTimeout < Long.MAX_VALUE) {
        // Rounds up to whole minutes: 90 seconds left gives 2, 30 seconds gives 1.
        int remainingMinutes = (int) Math.ceil((double) aRemainingSeconds / 60);
        // Less than a minute has passed since the countdown began and the timeout is over a
        // minute: only the remaining minutes are added, with no extend suffix. For example,
        // timeout 1800 and remaining 1780 give 20 seconds elapsed and one argument, 30.
        if ((aTimeout - aRemainingSeconds) < 60 && aTimeout > 60) {
          addArgument(remainingMinutes);
        } else {
          // Otherwise the key gets WithExtend. For timeout 1800 and remaining 600 the arguments
          // are 10 and 30; with 1 minute left the TimeoutUnder1min suffix replaces the
          // remaining-minutes argument.
          addKeySuffix(RESOURCE_WITH_EXTEND);
          if (remainingMinutes == 1) {
            addKeySuffix(RESOURCE_TIMEOUT_UNDER1MIN);
          } else {
            addArgument(remainingMinutes);
          }
          // Integer division, so a 90-second timeout is shown as 1 minute.
          addArgument(aTimeout / 60);
        }
      } else {
        addKeySuffix(RESOURCE_NO_TIMEOUT);
      }
    }

    private void addFinishedSessionInfo(final Date aFinishTime, final String aError) {
      // The finish time is always added; an error adds only the Errored suffix, not the error
      // text.
      addArgument(aFinishTime);
      if (!aError.isEmpty()) {
        addKeySuffix(RESOURCE_ERRORED);
      }
    }

    private void addDurationInfo(final SessionState aState, final Date aStartTime,
        final long aRunningDurationMillis) {
      // Rounds to the nearest minute: 89,000 ms gives 1.48, so 1, and 29,999 ms gives 0, so the
      // Under1min suffix with no start time or length.
      long totalRunningTimeLength = Math.round(aRunningDurationMillis / 60000.0);
      if (totalRunningTimeLength < 1) {
        addKeySuffix(RESOURCE_UNDER1MIN);
      } else {
        // A closed session gets no start-time argument, so its bundle strings expect one fewer
        // placeholder.
        if (aState != SessionState.CLOSED) {
          addArgument(aStartTime);
        }
        // For example, 135 minutes gives the Over1hr suffix with the arguments 2 and 15.
        long hours = TimeUnit.MINUTES.toHours(totalRunningTimeLength);
        if (hours < 1) {
          addKeySuffix(RESOURCE_OVER1MIN);
          addArgument(totalRunningTimeLength);
        } else {
          addKeySuffix(RESOURCE_OVER1HR);
          addArgument(hours);
          addArgument(totalRunningTimeLength % 60);
        }
      }
    }

    static TooltipBuilder sessionNull() {
      return new TooltipBuilder();
    }

    /**
     * The default appender adds no arguments and no shutdown text, and asks for duration details
     * only at VERBOSE; states override only what they need.
     */
    private static class TooltipBuilderArgumentAppender {
      protected void generate(final TooltipBuilder aBuilder,
          final SessionInfo sessionInfo) {}

      protected boolean isShutdownApplicable(final SessionInfo aSessionInfo) {
        return false;
      }

      /**
       * build calls this only after isShutdownApplicable has returned true, so unless a subclass
       * overrides canShutdown on its own, the shutdown text is always chosen.
       */
      boolean canShutdown(final SessionInfo aSessionInfo) {
        return isShutdownApplicable(aSessionInfo);
      }

      boolean shouldDisplayDurationInfo(final TooltipMessageDetailLevelEnum aDetailLevel) {
        return aDetailLevel == TooltipMessageDetailLevelEnum.VERBOSE;
      }
    }

    /**
     * Fixed order: constructor pieces, then state-specific arguments, then duration, then shutdown
     * text last. A named idle session at VERBOSE yields the arguments name, size, timeout values,
     * start time, minutes and shutdown text.
     */
    private static TooltipBuilder build(final SessionInfo aSessionInfo,
        final TooltipMessageDetailLevelEnum aDetailLevel,
        final TooltipBuilderArgumentAppender aAppender) {
      TooltipBuilder tooltipBuilder = new TooltipBuilder(aSessionInfo, aDetailLevel);
      assert aAppender != null : "No tooltip argument appender specified for builder.";
      aAppender.generate(tooltipBuilder, aSessionInfo);
      if (aAppender.shouldDisplayDurationInfo(aDetailLevel)) {
        tooltipBuilder.addDurationInfo(aSessionInfo.getState(), aSessionInfo.getStartTime(),
            aSessionInfo.getRunningDurationMillis());
      }
      if (aAppender.isShutdownApplicable(aSessionInfo)) {
        tooltipBuilder.addArgument(aAppender.canShutdown(aSessionInfo)
            ? RESOURCE_BUNDLE.getString(RESOURCE_SHUTDOWN) : NO_MESSAGE);
      }
      return tooltipBuilder;
    }

    static TooltipBuilder sessionStarting(final SessionInfo aSessionInfo,
        final TooltipMessageDetailLevelEnum aDetailLevel) {
      return build(aSessionInfo, aDetailLevel, new TooltipBuilderArgumentAppender() {
        @Override
        protected void generate(final TooltipBuilder aBuilder, SessionInfo aSessionInfo) {
          // The cluster type is added only when there is no profile name, so it takes the {0} slot
          // that the name would fill.
          if (aSessionInfo.getProfileName().isEmpty()) {
            aBuilder.addArgument(aSessionInfo.getClusterType());
          }
        }
      });
    }

    static TooltipBuilder sessionAboutToStart(final SessionInfo aSessionInfo,
        final TooltipMessageDetailLevelEnum aDetailLevel) {
      return build(aSessionInfo, aDetailLevel, new TooltipBuilderArgumentAppender());
    }

    static TooltipBuilder sessionFailedToStart(final SessionInfo aSessionInfo,
        final TooltipMessageDetailLevelEnum aDetailLevel) {
      return build(aSessionInfo, aDetailLevel, new TooltipBuilderArgumentAppender());
    }

    static TooltipBuilder sessionBusy(final SessionInfo aSessionInfo,
        final TooltipMessageDetailLevelEnum aDetailLevel) {
      return build(aSessionInfo, aDetailLevel, new TooltipBuilderArgumentAppender() {
        @Override
        protected void generate(TooltipBuilder aBuilder, SessionInfo aSessionInfo) {
          // The pool size follows the profile name, if there is one.
          aBuilder.addArgument(aSessionInfo.getSize());
        }
      });
    }

    static TooltipBuilder sessionIdle(final SessionInfo aSessionInfo,
        final TooltipMessageDetailLevelEnum aDetailLevel) {
      return build(aSessionInfo, aDetailLevel, new TooltipBuilderArgumentAppender() {

        @Override
        protected void generate(final TooltipBuilder aBuilder, SessionInfo aSessionInfo) {
          aBuilder.addArgument(aSessionInfo.getSize());

          // Timeout suffixes land before the duration suffix because build adds the duration after
          // generate returns.
          aBuilder.addTimeoutInfo(aSessionInfo.getIdleShutdownTimeout(),
              aSessionInfo.getRemainingSecondsBeforeShutdown());
        }

        @Override
        protected boolean isShutdownApplicable(final SessionInfo aSessionInfo) {
          return true;
        }
      });
    }

    static TooltipBuilder sessionClosed(final SessionInfo aSessionInfo,
        final TooltipMessageDetailLevelEnum aDetailLevel) {
      return build(aSessionInfo, aDetailLevel, new TooltipBuilderArgumentAppender() {
        @Override
        protected void generate(final TooltipBuilder aBuilder, SessionInfo aSessionInfo) {
          // The finish time comes before the duration arguments, which omit the start time for
          // CLOSED.
          aBuilder.addFinishedSessionInfo(aSessionInfo.getFinishTime(), aSessionInfo.getError());
        }
      });
    }
  }

  //
  // Factory for tooltip builder.
  //
  public TooltipBuilder createBuilder() {
    // Identity comparison against the shared null object, not equality.
    if (fSessionInfo == SessionInfo.NULL_SESSION_INFO) {
      return TooltipBuilder.sessionNull();
    } else {
      switch (fSessionInfo.getState()) {
        case ABOUT_TO_START:
          return TooltipBuilder.sessionAboutToStart(fSessionInfo, fMessageDetailLevel);
        case STARTING:
          return TooltipBuilder.sessionStarting(fSessionInfo, fMessageDetailLevel);
        case FAILED_TO_START:
          return TooltipBuilder.sessionFailedToStart(fSessionInfo, fMessageDetailLevel);
        case BUSY:
          return TooltipBuilder.sessionBusy(fSessionInfo, fMessageDetailLevel);
        case IDLE:
          return TooltipBuilder.sessionIdle(fSessionInfo, fMessageDetailLevel);
        case CLOSED:
          return TooltipBuilder.sessionClosed(fSessionInfo, fMessageDetailLevel);
        default:
          // With assertions disabled an unknown state falls through and returns null, and
          // getTooltipMessage would then throw a NullPointerException.
          assert false : "Unknown session state: " + fSessionInfo.getState();
          break;
      }
    }
    return null;
  }

  private String getTooltipMessage() {
    // If an override text was set by the client, honoring it.

    if (fOverrideText != null) {
      // Override text is returned as is, with no bundle lookup or formatting.
      return fOverrideText;
    }

    return createBuilder().createTooltipText();
  }


  private static JComponent createTextComponent(final String aMessage,
      final HyperlinkTextLabel.HyperlinkHandler aHandler) {
    final HyperlinkTextLabel textLabel = new HyperlinkTextLabel(aMessage, aHandler);
    // Only messages wider than the preferred width are constrained; narrower ones keep their
    // natural size.
    if ((int) textLabel.getComponent().getPreferredSize().getWidth() > PREFERRED_WIDTH) {
      textLabel.constrainSize(PREFERRED_WIDTH, PREFERRED_HEIGHT);
    }
    // The cast assumes the label's component is a JScrollPane; anything else throws
    // ClassCastException.
    final JScrollPane tooltipPane = (JScrollPane) textLabel.getComponent();
    // The vertical scroll bar is turned off so the tooltip never shows one.
    tooltipPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    return tooltipPane;
  }

  public JComponent createComponent() {
    final JComponent vertexTooltip =
        createTextComponent(getTooltipMessage(), new HyperlinkTextLabel.HyperlinkHandler() {
          @Override
          public void onHyperlinkActivated(final String aHREFId) {
            // The handler is read on each click, so a null handler turns every link into a no-op.
            if (fHyperlinkHandler == null) {
              return;
            }
            switch (aHREFId) {
              case HREF_KILL:
                fHyperlinkHandler.onShutdown();
                break;
              case HREF_MORE:
                fHyperlinkHandler.onError();
                break;
              case HREF_EXTEND:
                fHyperlinkHandler.onExtendTimeout();
                break;
              // Link identifiers other than the three constants are ignored.
              default:
                break;
            }
          }
        });

    return vertexTooltip;
  }

  /**
   * No constant overrides toString, so the constant name itself, NORMAL or VERBOSE, becomes part
   * of the tooltip key.
   */
  public static enum TooltipMessageDetailLevelEnum {
    NORMAL {
      @Override
      public boolean shouldDisplayDetailsLine() {
        return false;
      }

      public boolean shouldPopupTooltip() {
        return false;
      }
    },
    VERBOSE {
      @Override
      public boolean shouldDisplayDetailsLine() {
        return true;
      }

      public boolean shouldPopupTooltip() {
        return true;
      }
    };

    public String getMessage() {
      // The key is prefix.Details followed by the constant name, so each constant needs its own
      // bundle entry.
      return RESOURCE_BUNDLE.getString(RESOURCE_PREFIX + ".Details." + this.name());
    }

    public void updateLabel(final HyperlinkTextLabel aLabel) {
      aLabel.setText(getMessage());
    }

    public abstract boolean shouldDisplayDetailsLine();

    public abstract boolean shouldPopupTooltip();
  }

  public static interface HyperlinkHandler {
    public void onExtendTimeout();

    public void onShutdown();

    public void onError();
  }

  // Sets an override text that takes precedence over the default generated text.
  public void setOverrideText(final String aRegularUpdatesText) {
    // Passing null clears the override and brings back the generated text.
    fOverrideText = aRegularUpdatesText;
  }
}

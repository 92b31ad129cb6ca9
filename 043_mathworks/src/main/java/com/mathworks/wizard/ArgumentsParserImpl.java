/*
 * Parses dash-prefixed arguments into properties, taking the next non-dash argument as each one's
 * value.
 */
package com.mathworks.wizard;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Queue;

final class ArgumentsParserImpl implements ArgumentsParser {

  private static final String DEFAULT_SWITCH_VALUE = String.valueOf(true);

  @Override
  public Properties parse(String... arguments) {
    final Properties props = new Properties();
    // A mutable copy is needed because parsing consumes arguments from the front.
    final Queue<String> argsQueue = new LinkedList<>(Arrays.asList(arguments));

    while (!argsQueue.isEmpty()) {
      final String command = findFirstCommand(argsQueue);
      if (isCommand(command)) {
        // Example: x -root /a -v skips x, then yields root=/a and v=true; a repeated key keeps its
        // last value.
        props.setProperty(getKey(command), getValue(argsQueue));
      }
    }

    return props;
  }

  private static String getValue(Queue<String> argsQueue) {
    return (!argsQueue.isEmpty()) ? getValueFromQueue(argsQueue) : DEFAULT_SWITCH_VALUE;
  }

  private static String getValueFromQueue(Queue<String> argsQueue) {
    // A following command stays in the queue for the next loop, so this switch gets true.
    return (isCommand(argsQueue.peek())) ? DEFAULT_SWITCH_VALUE : argsQueue.poll();
  }

  private static String getKey(String command) {
    return command.substring(1);
  }

  private static boolean isCommand(String value) {
    return value.startsWith("-");
  }

  private static String findFirstCommand(Queue<String> argsQueue) {
    String command = "";
    // Non-command arguments are discarded; if none remain, the last one polled is returned and the
    // caller ignores it.
    while (!isCommand(command) && !argsQueue.isEmpty()) {
      command = argsQueue.poll();
    }
    return command;
  }
}

/*
 * Holds the pattern search help text as nine public static final String constants, each an HTML
 * fragment for one group of options, with no methods and no state beyond these values. The
 * fragments use only simple tags such as b, p, h2, ul, li and Code, and none is wrapped in an html
 * or body element. Each value is a compile-time constant built by joining literals with +, so Java
 * folds it into one string and copies it into any class that reads it. Any class that reads one
 * must therefore be recompiled before an edited text shows there.
 */
package com.mathworks.toolbox.gads;

/**
 * Only static constants are declared, so nothing here needs an instance; the implicit public
 * constructor is never used for any state.
 */
public class PSHelpText {
   /**
    * Unlike the other eight constants, this one starts with bold body text rather than an h2
    * heading, and only the Constraints part gets its own heading. It covers the objective
    * function, start point, linear inequalities and equalities, and bounds. The inequality is
    * written with a raw less-than sign inside Code, and it stays readable only if whatever renders
    * it treats that sign as text.
    */
   public static final String psHelp =
   "<b>Objective function</b> is the function you want to minimize. You must enter an objective function. "
   + "You can specify the function as a function handle of the form @objfun, "
   + "where objfun.m is an M-file that returns a scalar function value."
   + "<p><b>Start point</b> is the initial point for the pattern search. You must enter a start point."
   + "<h2>Constraints</h2>"
   + "<b>Linear inequalities</b> of the form <Code>A*x <= b</Code> are specified by the matrix <b>A</b> and the vector <b>b</b>."
   + "<p><b>Linear equalities</b> of the form <Code>Aeq*x = beq</Code> are specified by the matrix <b>Aeq</b> and the vector <b>beq</b>."
   + "<p><b>Bounds</b> are lower and upper bounds for the variables:"
      + "<ul><li><b>Lower =</b> specifies lower bounds as a vector.</li>"
      + "<li><b>Upper =</b> specifies upper bounds as a vector.</li></ul>";

   /**
    * Lists five plot choices: best function value, mesh size, function count, best point and
    * custom. The first four are tied to the Interval setting, so the wording must change with that
    * option's label if it is renamed.
    */
   public static final String plotHelp =
   "<h2>Plot Functions</h2>Plot functions plot output from the pattern search at each iteration. The following plots are available:"
   + "<ul><li><b>Best function value</b> plots the best objective function value at each multiple of <b>Interval</b> iterations.</li>"
   + "<li><b>Mesh size</b> plots the mesh size at each multiple of <b>Interval</b> iterations.</li>"
   + "<li><b>Function count</b> plots the number of function evaluations at each multiple of <b>Interval</b> iterations.</li>"
   + "<li><b>Best point</b> plots the best point at each multiple of <b>Interval</b> iterations.</li>"
   + "<li><b>Custom</b> enables you to use your own plot function.</li></ul>";

   /**
    * Names the two poll patterns and three polling orders inside Code tags, so each option name is
    * shown in code style. If the option strings are renamed elsewhere, this list must be edited by
    * hand, because nothing here is derived from them.
    */
   public static final String pollHelp =
   "<h2>Poll Options</h2>Poll options control how the pattern search polls the mesh points."
   + "<p><b>Poll method</b> specifies which pattern the algorithm uses to create the mesh. The options are"
      + "<ul><li><Code>Positive basis 2N</Code></li>"
      + "<li><Code>Positive basis Np1</Code></li></ul>"
   + "<p><b>Complete poll</b> specifies whether all the points in the current mesh must be polled at each iteration."
   + "<p><b>Polling order</b> specifies the order in which the algorithm searches the points in the current mesh. The options are"
      + "<ul><li><Code>Consecutive</Code></li>"
      + "<li><Code>Random</Code></li>"
      + "<li><Code>Success</Code></li></ul>";

   /**
    * Lists seven search methods, starting with None, and then limits Complete search to three of
    * them: Positive basis Np1, Positive basis 2N and Latin hypercube. This is the only constant
    * where one option's text depends on the chosen value of another.
    */
   public static final String searchHelp =
   "<h2>Search Options</h2>"
   + "Search options specify an optional search that the algorithm can perform at each iteration prior to the polling. "
   + "If the search returns a point that improves the objective function, the algorithm uses that point at the next iteration and omits the polling."
   + "<p><b>Search method</b> specifies the method of the search. The options are"
      + "<ul><li><Code>None</Code></li>"
      + "<li><Code>Positive basis Np1</Code></li>"
      + "<li><Code>Positive basis 2N</Code></li>"
      + "<li><Code>Genetic Algorithm</Code></li>"
      + "<li><Code>Latin hypercube</Code></li>"
      + "<li><Code>Neldermead</Code></li>"
      + "<li><Code>Custom</Code></li></ul>"
   + "<b>Complete search</b> specifies whether all the points must be polled at each iteration."
   + "<b>Complete search</b> only applies when you set <b>Search method</b> to <Code>Positive basis Np1</Code>, <Code>Positive basis 2N</Code>, or <Code>Latin hypercube</Code>.";

   /**
    * The text states that initial size, max size, and the expansion and contraction factors must
    * be positive scalars. Nothing in this class checks these values, so the text only informs the
    * reader. The 0.5 and -1 figures are plain text, not values this class computes.
    */
   public static final String meshHelp =
   "<h2>Mesh Options</h2>"
   + "Mesh options control the mesh that the pattern search uses."
   + "<p><b>Initial size</b> specifies the size of the initial mesh, which is the length of the shortest "
   + "vector from the initial point to a mesh point."
   + "<b>Initial size</b> should be a positive scalar."
   + "<p><b>Max size</b> specifies a maximum size for the mesh. When the maximum "
   + "size is reached, the mesh size does not increase after a successful iteration. "
   + "<b>Max size</b> must be a positive scalar."
   + "<p><b>Accelerator</b> specifies whether the <b>Mesh contraction factor</b> is multiplied by "
   + "0.5 after each unsuccessful iteration."
   + "<p><b>Rotate</b> specifies whether the mesh vectors are multiplied by "
   +	   "-1 when the mesh size is less than a small value."
   + "<p><b>Scale mesh</b> specifies whether the algorithm scales the mesh "
   + "points by multiplying the pattern vectors by constants."
   + "<p><b>Expansion factor</b> specifies the factor by which the mesh size "
   + "is increased after an successful poll."
   + " <b>Expansion factor</b> must be a positive scalar."
   + "<p><b>Contraction factor</b> specifies the factor by which the mesh"
   + "size is decreased after an unsuccessful poll."
   + " <b>Contraction factor</b> must be a positive scalar.";

   /**
    * Describes three cache settings: whether the cache is on, the tolerance within which mesh
    * points are skipped, and the cache size. The text gives tolerance and size as positive
    * scalars.
    */
   public static final String cacheHelp =
   "<h2>Cache Options</h2>"
   + "Cache options control how the pattern search uses a cache."
   + "<p><b>Cache</b> specifies whether a cache is used. When you set "
   + "<b>Cache</b> to <b>on</b>, the algorithm does not evaluate the objective "
   + "function at any mesh points that are within <b>Tolerance</b> of a point "
   + "in the cache."
   + "<p><b>Tolerance</b> specifies how close a mesh point must be to a point "
   + "in the cache for the algorithm to omit polling it."
   + "<b>Tolerance</b> must be a positive scalar."
   + "<p><b>Size</b> specifies the size of the cache, which must be a positive scalar.";

   /**
    * Covers six stopping criteria in separate paragraphs: mesh tolerance, iteration and evaluation
    * limits, bind tolerance, X tolerance and function tolerance. Only function tolerance is given
    * an explicit stopping rule in the text.
    */
   public static final String stoppingHelp =
   "<h2>Stopping Criteria Options</h2>"
   + "Stopping criteria determine what causes the pattern search algorithm to stop."
   + "<p><b>Mesh tolerance</b> specifies the minimum tolerance for mesh size."
   + "<p><b>Max iteration</b> specifies the maximum number of iterations the algorithm performs."
   + "<p><b>Max function evaluations</b> specifies the maximum number of evaluations of the objective function."
   + "<p><b>Bind tolerance</b> specifies the minimum tolerance for the distance from the current point to the boundary of the feasible region."
   + "<p><b>X Tolerance</b> specifies the minimum distance between the current "
   + "points at two consecutive iterations."
   + "<p><b>Function tolerance</b> specifies the minimim tolerance for the objective function. "
   + "The algorithm stops when the value of the objective function at the current point is less than <b>Function tolerance</b>.";

   /**
    * Describes two output choices, history to new window and custom, and ties the history one to
    * the same Interval setting used in the plot text.
    */
   public static final String outputHelp =
   "<h2>Output Function Options</h2>"
   + "Output functions are functions that the pattern search algorithm calls at each iteration. The following options are available:"
   + "<ul><li><b>History to new window</b> returns the history of points computed by the algorithm at each multiple of <b>Interval</b> iterations.</li>"
   + "<li><b>Custom</b> enables you to write your own output function.</li></ul>";

   /**
    * Joins two sections under separate h2 headings, Display and Vectorize, into one constant, so
    * both appear together wherever this value is shown. The four display levels are named in Code
    * tags.
    */
   public static final String displayHelp =
   "<h2>Display to Command Window Options</h2>"
   + "Display options specify how much information is displayed at the command line while the pattern search is running. The available options are:"
   + "<ul><li><Code>Off</Code> - Only the final answer is displayed.</li>"
   + "<li><Code>Iterative</Code> - Information is displayed for each iteration.</li>"
   + "<li><Code>Diagnose</Code> - Information is displayed for each iteration. In addition, options that are changed from the defaults are listed.</li>"
   + "<li><Code>Final</Code> - Pattern search displays the outcome of the search (successful or unsucessful), the reason for stopping, and the final answer.</li></ul>"
   + "<h2>Vectorize Options</h2><b>Objective function is vectorized</b> specifies whether the computation of the objective function is vectorized. "
   + "When <b>Objective function is vectorized</b> is <Code>Off</Code>, the algorithm computes the objective function values of the mesh points in a loop. "
   + "When <b>Objective function is vectorized</b> is <Code>On</Code>, the pattern search algorithm computes the objective function values of all mesh "
   + "points at once, which is faster than computing them in a loop.";

}

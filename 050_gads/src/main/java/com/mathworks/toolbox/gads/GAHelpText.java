/*
 * Holds the help text of the genetic algorithm tool as constant HTML fragments, one per group of
 * options, using bold, paragraph and list tags plus a Code tag around literal choice names. Each
 * constant joins string literals with + into one compile-time constant with no behaviour. Source
 * line breaks add nothing, so where two pieces meet inside a sentence one of them must carry the
 * space. Some constants hold a different topic than their name suggests, so find the right one by
 * the heading inside it before editing.
 */
package com.mathworks.toolbox.gads;

/**
 * Has only static final fields, so callers read each text straight from the class and never create
 * an instance.
 */
public class GAHelpText {

    /**
     * Covers the fitness function and number of variables fields. Unlike the other constants it
     * has no heading, starts with a space and splits its two paragraphs with a single paragraph
     * tag.
     */
    public static final String genomeHelp =
        " <b>Fitness function</b> is the objective function you want to minimize. You can " +
        "specify the function as a function handle of the form @objfun, where " +
        "objfun.m is an M-file that returns a scalar. " + 
        "<p><b>Number of variables</b> is the number of independent variables for the fitness function.";
        
    /**
     * Plot functions section built as one bulleted list. Each item after the first starts by
     * closing the previous one, so a new option follows that pattern and goes before the final
     * closing list tag. The genealogy item is followed by a nested list of the three line colours.
     */
    public static final String plotHelp =
        "<h2>Plot Functions</h2>" +
        "Plot functions enable you to plot various aspects of the genetic algorithm " +
        "as it is executing. Each one will draw in a separate axis on the display window. " +
        "Use the <b>Stop</b> button on the window to interrupt a running process." +
        "<ul>" +
        "<li><b>Plot interval</b> specifies the number of generations between successive updates of the plot." +
        "</li><li><b>Best fitness</b> plots the best function value in each generation versus iteration number." +
        "</li><li><b>Expectation</b> plots the expected number of children versus the raw scores at each generation." +
        "</li><li><b>Score diversity</b> plots a histogram of the scores at each generation." +
        "</li><li><b>Stopping</b> plots stopping criteria levels." +
        "</li><li><b>Best individual</b> plots the vector entries of the individual with the best " +
        "fitness function value in each generation." +
        "</li><li><b>Genealogy</b> plots the genealogy of individuals. Lines from one " +
        "generation to the next are color-coded as follows:</li>" +
        "<ul><li>Red lines indicate mutation children.</li><li>Blue lines indicate crossover " +
        "children.</li><li>Black lines indicate elite individuals.</li></ul>" +
        "<li><b>Scores</b> plots the scores of the individuals at each generation." +
        "</li><li><b>Distance</b> plots the average distance between individuals at each generation." +
        "</li><li><b>Range</b> plots the minimum, maximum, and mean fitness function values in each generation." +
        "</li><li><b>Selection</b> plots a histogram of the parents. This shows you which parents " +
        "are contributing to each generation." +
        "</li><li><b>Custom</b> enables you to use your own plot function. Enter a "+
        "function handle of the form <Code>@myplotfcn</Code>." +
        "</li></ul>";

    /**
     * Population section, in which each option is a paragraph starting with its bold field name.
     * For the initial range rule, a 2-by-1 matrix with lower bound 0, upper bound 1 and an initial
     * length of 3 expands to the rows [0 0 0] and [1 1 1].
     */
    public static final String populationHelp =
        "<h2>Population Options</h2>" +
        "Population options specify options for the population of the genetic algorithm. " + 
        " <p><b>Population type</b> specifies the type of the input to the fitness function. " + 
        "You can set <b>Population type</b> to be <Code>Double vector</Code>, or <Code>Bit " + 
        "string</Code>, or <Code>Custom</Code>. If you select <Code>Custom</Code>, you must " + 
        "write your own creation, mutation, and crossover functions that work with your population " + 
        "type, and specify these functions in the fields <b>Creation function</b>, <b>Mutation function</b>, " + 
        "and <b>Crossover function</b>, respectively. " + 
        "<p><b>Population size</b> specifies how many individuals there are in each generation. " + 
        "If you set <b>Population size</b> to be a vector of length greater than 1, the algorithm " + 
        "creates multiple subpopulations. Each entry of the vector specifies the size of a subpopulation. " + 
        "<p><b>Creation function</b> specifies the function that creates the initial population. The default " + 
        "creation function <Code>Uniform</Code> creates a random initial population with a uniform distribution. " +
        "<Code>Custom</Code> enables you to provide your own creation function, which must generate data " + 
        "of the type that you specify in <b>Population type</b>. See in the online documentation to " + 
        "learn how to write a creation function. " + 
        "<p><b>Initial population</b> enables you to specify an initial population for the genetic algorithm. " + 
        "If you do not specify an initial population, the algorithm creates one using the <b>Creation function</b>. " + 
        "<p><b>Initial scores</b> enables you to specify scores for initial population. " + 
        "If you do not specify <b>Initial scores</b>, the algorithm computes the scores using the fitness function. " + 
        "<p><b>Initial range</b> specifies lower and upper bounds for the entries of the vectors in the initial " + 
        "population. You can specify <b>Initial range</b> as a matrix with 2 rows and <b>Initial length</b> " + 
        "columns. The first row contains lower bounds for the entries of the vectors in the initial population, " + 
        "while the second row contains upper bounds. If you specify <b>Initial range</b> as a 2-by-1 matrix, " + 
        "the two scalars are expanded to constant vectors of length <b>Initial length</b>.";
        
      
    /**
     * Fitness scaling section listing the rank, proportional, top, shift linear and custom
     * choices. As a trace of the Top rule, a Quantity of 0.25 with a population of 20 gives 0.25 ×
     * 20 = 5 individuals. Each of those 5 gets expectation 1/5 and all others get 0, which is the
     * bracketed pattern in the text.
     */
    public static final String scalingHelp =
        "<h2>Fitness Scaling Options</h2>" +
        "The scaling function converts raw fitness scores returned by the fitness function to values in " +
        "a range that is suitable for the selection function. " + 
        "<p><b>Scaling function</b> specifies the function that performs the scaling. You can " + 
        "choose from the following functions: "+
        " <ul><li><Code>Rank</Code> scales the raw scores based on the rank of each individual, rather than its score. " + 
        "The rank of an individual is its position in the sorted scores. The  rank of the fittest individual " + 
        "is 1, the next fittest is 2 and so on.  Rank fitness scaling removes the effect of the spread of the " + 
        "raw scores.  " + 
        "<li><Code>Proportional</Code> makes the expectation proportional to the raw fitness score. " + 
        "This strategy has weaknesses  when raw scores are not in a \"good\" range." + 
        "</li><li><Code>Top</Code> scales the individuals with the highest fitness values " + 
        "equally. If you select this option,  you can specify <b>Quantity</b>, the number of fittest " + 
        "individuals that produce offspring. <b>Quantity</b> must be an integer between 1 and <b>PopulationSize</b> " + 
        "or a fraction between 0 and 1 specifying a fraction of the population size. Each of these individuals " + 
        "has an equal probability of reproducing. The rest have probability 0 of reproducing.  The expectation " + 
        "has the form [ 0 1/n 1/n 0 0 1/n 0 0 1/n ...]." + 
        "</li><li><Code>Shift linear</Code> - The function scales the raw scores so that the " + 
        "expectation of the fittest individual is equal to a constant, which you can specify as "+
        "<b>Maximum survival rate</b>, multiplied by the average score."+
        "</li>" +
       "  <li><Code>Custom</Code> enables you to write you own scaling function.</li></ul>";
    
    
        
    /**
     * Selection section with six choices. As a trace of stochastic uniform: with 4 parents to pick
     * and expectations summing to 4, the step size is 1. A first random offset of 0.3 then lands
     * at 0.3, 1.3, 2.3 and 3.3 along the line, and each landing point picks one parent.
     */
    public static final String selectionHelp =
        "<h2>Selection Options</h2>" +
        "The selection function chooses parents for the next generation based on their " + 
        "scaled values from the fitness scaling function. " + 
        "<p>You can specify the function " + 
        "that performs the selection in the <b>Selection function</b> field. You can choose from the following " + 
        "functions: "+
        "<ul><li><Code>Stochastic uniform</Code> lays out a line in which each parent corresponds " + 
        "to a section of the line of length proportional to its expectation. " + 
        "The algorithm moves along the line in steps of equal size, one step for each parent. " + 
        "At each step, the algorithm allocates a parent from the section it lands on. " + 
        "The first step is a uniform random number less than the step size." +
        "</li> <li><Code>Remainder</Code> assigns parents deterministically from the integer part " + 
        "of each individual's scaled value and then uses roulette selection "+
        "on the remaining fractional part." + 
        "</li> <li><Code>Uniform</Code> select parents at random from a uniform distribution " + 
        "using the expectations and number of parents. This results in an undirected search. " +
        "Uniform selection is not a useful search strategy, but you can use it " + 
        "to test the genetic algorithm." + 
        "</li> <li><Code>Roulette</Code> simulates a roulette wheel with the area of each segment " + 
        "proportional  to its expectation. The algorithm then uses a random number to select " + 
        "one of the sections with a probability equal to its area." + 
        "</li> <li><Code>Tournament</Code> - The function selects each parent by choosing " + 
        "individuals at random, the number of which you can specify by <b>TournamentSize</b>, " + 
        "and then choosing the best individual out of that set to be a parent.</li> " +
        "<li><Code>Custom</Code> enables you to write you own selection function.</li></ul>";
        
        
        
    /**
     * Reproduction section. By its rules, a population of 20 with elite count 2 leaves 18 other
     * children. A crossover fraction of 0.8 makes 18 × 0.8 = 14.4 of them crossover children and
     * the rest mutation children.
     */
    public static final String reproductionHelp =
        "<h2>Reproduction Options</h2>" +
        "Reproduction options determine how the genetic algorithm creates " + 
        "children at each new generation.<p><b>Elite count</b> specifies the number of " + 
        "individuals that are guaranteed to survive to the next generation. " + 
        "Set <b>Elite count</b> to be a positive integer less than or equal to <b>Population Size</b>." +
        "<p><b>Crossover fraction</b> specifies the fraction of the next generation, other than elite " + 
        "individuals, that are produced by crossover. The remaining individuals, other than elite " + 
        "individuals, in the next generation are produced by mutation. Set <b>Crossover fraction</b> " + 
        "to be a fraction between 0 and 1, either by entering the fraction in the text box or moving " + 
        "the slider.";
        
    /**
     * Mutation section. With a MutationRate of 0.01 and 100 vector entries, uniform mutation is
     * expected to pick about one entry per individual. With Shrink set to 1 the Gaussian variance
     * falls linearly, so halfway through the generations it is half its starting value.
     */
    public static final String mutationHelp =
        "<h2>Mutation Options</h2>" +
        "Mutation functions make small random changes in the individuals in the population, which " + 
        "provide genetic diversity and enable the GA to search " + 
        "a broader space. You can specify the function that performs the mutation in the <b>Mutation " + 
        "function</b> field. You can choose from the following functions:" +
        "<ul><li><Code>Uniform</Code> is a two-step process. First, the algorithm selects a fraction " +
        "of the vector entries of an individual for mutation, where each entry has a probability of <b>MutationRate</b> " + 
        "of being mutated. In the second step, the algorithm " + 
        "replaces each selected entry by a random number selected uniformly from the range " +
        "for that entry." + 
        "</li><li><Code>Gaussian</Code> adds a random number to each vector entry of an " + 
        "individual. This random number is taken from a Gaussian distribution centered on zero. " +                           
        "The variance of this distribution  can be controlled with two parameters. The " +
        "<b>Scale</b> parameter determines the variance at the first generation.  The <b>Shrink</b> " + 
        "parameter controls how variance shrinks as generations go by. If the  <b>Shrink</b> " + 
        "parameter is 0, the variance is constant. If the <b>Shrink</b> parameter  " + 
        "is 1, the variance  shrinks to 0 linearly as the last generation is reached." +
        "</li> <li><Code>Custom</Code> enables you to write you own mutation function.</li></ul>";
        
    /**
     * Crossover section with worked examples written as paragraphs and line breaks. The single
     * point example keeps entries 1 to 3 from p1 and 4 to 8 from p2. The two point example takes
     * entries 1 to 3 and 7 to 8 from p1 and 4 to 6 from p2. For intermediate, parent values 2 and
     * 6 with rand 0.5 and Ratio 1 give 2 + 0.5 × 1 × 4 = 4.
     */
    public static final String recombinationHelp =
        "<h2>Crossover Options</h2>" +
        "Crossover combines two individuals, or parents, to form a new individual, or child, " + 
        "for the next generation."+
        "<p>You can specify the function that performs the crossover " + 
        "in the <b>Crossover function</b> field. You can choose from the following functions:" +
        "<ul><li><Code>Single point</Code> chooses a random integer n between 1 and " + 
        "<b>Number of variables</b>, and selects the vector entries numbered less than or equal to n from " + 
        "the first parent, selects genes numbered greater than n from the second parent, and " + 
        "concatenates these entries to form the child. For example," +
        "<p>p1 = [a b c d e f g h]<br>p2 = [1 2 3 4 5 6 7 8]<br>crossover point " + 
        "(at random) = 3<br>child = [a b c 4 5 6 7 8]" +
        "</li><li><Code>Two point</Code> selects two random integers m and n between 1 " + 
        "and <b>Number of variables</b>. The algorithm selects genes numbered less than or " + 
        "equal to m from the first parent, selects genes numbered from m+1 to n from the second parent, " + 
        "and selects genes numbered greater than n from the first parent. The algorithm then " + 
        "concatenates these genes to form a single gene. For example," +
        "<p>p1 = [a b c d e f g h]<br>p2 = [1 2 3 4 5 6 7 8]<br>crossover points " + 
        "(at random) = 3,6<br>child = [a b c 4 5 6 g h]" +
        "</li><li><Code>Scattered</Code> creates a random binary vector. It then selects the " + 
        "genes where the vector is a 1 from the first parent, and the genes where the vector " + 
        "is a 0 from the second parent, and combines the genes to form the child. For example," +
        "<p>p1 = [a b c d e f g h]<br>p2 = [1 2 3 4 5 6 7 8]<br>random crossover vector = " + 
        "[1 1 0 0 1 0 0 0]<br>child = [a b 3 4 e 6 7 8]" +
        "</li><li><Code>Intermediate</Code> creates children by a weighted average of the " + 
        "parents. Intermediate crossover is controlled by a single parameter <b>Ratio</b>:" +
        "<p>child1 = parent1 + rand * <b>Ratio</b> * ( parent2 - parent1)<p>" + 
        "If <b>Ratio</b> is in the range [0,1] then the children produced are within " + 
        "the hypercube defined by the parents locations at opposite vertices. <br>If " + 
        "<b>Ratio</b> is in a larger range, say 1.1 then children can be generated " + 
        "outside the hypercube. <b>Ratio</b> can be a scalar or a vector of length <b>" + 
        "Number of variables</b>. If <b>Ratio</b> is a scalar, then all of the children " + 
        "will lie on the line between the parents. If <b>Ratio</b> is a vector then " + 
        "children can be any point within the hypercube." + 
        "</li> <li><Code>Heuristic</Code> creates children that lie on the line containing " + 
        "the two parents, a small distance away from the parent with the better fitness value " + 
        "in the direction away from the parent with the worse fitness value."+
        "</li> <li><Code>Custom</Code> enables you to write you own crossover function.</li></ul>";

    /**
     * Holds the migration section followed by the hybrid function heading and its list of four
     * choices, so both topics live in this one constant. With three subpopulations and direction
     * Forward, wrapping sends the third into the first. A fraction of 0.2 between sizes 30 and 80
     * copies 0.2 × 30 = 6 individuals.
     */
    public static final String migrationHelp =
        "<h2>Migration Options</h2>" +
        "Migration is the movement of individuals between subpopulations, which the algorithm " + 
        "creates if you set <b>Population size</b> to be a vector of length greater than 1. " + 
        "Every so often, the best individuals from one subpopulation replace the worst individuals " + 
        "in another subpopulation. You can control how migration occurs by the following three " + 
        "parameters. " +
        " <p><b>Direction</b> - Migration can take place in one direction or two. "+
        "<ul><li>If you set <b>Direction</b> to <Code>Forward</Code>, migration takes " + 
        "place toward the last subpopulation. That is the nth subpopulation migrates into the " + 
        "(n+1)'th subpopulation.</li> <li>If you set <b>Direction</b> to <Code>Both</Code>, " + 
        "the nth subpopulation migrates into both the (n-1)th and the (n+1)th subpopulation.</li></ul> " + 
        "Migration wraps at the ends of the subpopulations. That is, the last subpopulation migrates " + 
        "into the first, and the first may migrate into the last. To prevent wrapping, specify a " + 
        "subpopulation of size zero. " +
        "<p><b>Fraction</b> controls how many individuals move between subpopulations. <b>Fraction</b> " + 
        "is the fraction of the smaller of the two subpopulations that moves. If individuals migrate " + 
        "from a subpopulation of 50 individuals into a population of 100 individuals and <b>Fraction</b> " + 
        "is 0.1, 5 individuals (0.1 * 50) migrate. Individuals that migrate from one subpopulation to another " + 
        "are copied.  They are not removed from the source subpopulation. " + "<p><b>Interval</b> controls " + 
        "how many generations pass between migrations. If you set <b>Interval</b> to <Code>20</Code>, for " + 
        "example, migration between subpopulations takes place every 20 generations." + 
        "<h2>Hybrid Function Options</h2><b>Hybrid Function</b> enables you to specify another minimization function " + 
        "that runs after the genetic algorithm terminates. The choices are " + 
        "<ul><li><Code>None</Code></li> <li><Code>fminsearch</Code></li> <li><Code>patternsearch</Code></li> " + 
        "<li><Code>fminunc</Code></li></ul>";

    /**
     * Holds the stopping criteria section rather than display options. It covers generations, time
     * limit, fitness limit, stall generations and stall time limit, and each one is described as
     * stopping the run on its own. For example, a fitness limit of 0 stops the run once the best
     * value reaches 0 or lower.
     */
    public static final String displayHelp =
        "<h2>Stopping Criteria Options</h2>"+
        "Stopping criteria determine what causes the algorithm to terminate." +
        "<p><b>Generations</b> specifies the maximum number of iterations the genetic " + 
        "algorithm performs.<p><b>Time limit</b> specifies the maximum time in seconds " + 
        "the genetic algorithm runs before stopping."+
        "<p><b>Fitness limit</b> - If the best fitness value is less than or equal to " + 
        "the value of <b>Fitness limit</b>, the algorithm stops."+
        "<p><b>Stall generations</b> - If there is no improvement in the best fitness value for " + 
        "the number of generations specified by <b>Stall generations</b>, the algorithm stops."+
        "<p><b>Stall time limit</b> - If there is no improvement in the best fitness value for " + 
        "an interval of time in seconds specified by <b>Stall time limit</b>, the algorithm stops.";
        
    /**
     * Holds two sections, output function options and display to command window options. The
     * second is a single long literal listing the Off, Iterative, Diagnose and Final levels.
     */
    public static final String stoppingCriteriaHelp =
        "<h2>Output Function Options</h2>" +
        "<b>History to new window</b> outputs the iterative history of the algorithm to a separate window." +
        "<p><b>Interval</b> specifies the number of generations between successive outputs.<p>" +
        "<b>Custom</b> enables you to write you own output function." +
        "<h2>Display to Command Window Options</h2><b>Level of display</b> specifies the amount of information displayed in the MATLAB Command Window when you run the genetic algorithm. You can choose from the following options:<ul><li><Code>Off</Code> - Only the final answer is displayed.</li><li><Code>Iterative</Code> - Information is displayed for each iteration.</li><li><Code>Diagnose</Code> - Information is displayed if the algorithm fails to converge. In addition, options that are changed from the defaults are listed.</li><li><Code>Final</Code> - The outcome of the pattern search (successful or unsuccessful), the reason for stopping, and the final point are displayed.</li></ul>";

    /**
     * Holds the vectorize option section; the hybrid function text lives in migrationHelp instead.
     */
    public static final String hybridHelp =
        "<h2>Vectorize Option</h2>The vectorize option specifies whether the computation of the fitness function " + 
        "is vectorized. Set <b>Objective function is vectorized</b> to <Code>On</Code> to indicate that the " + 
        "fitness function is vectorized.";
}

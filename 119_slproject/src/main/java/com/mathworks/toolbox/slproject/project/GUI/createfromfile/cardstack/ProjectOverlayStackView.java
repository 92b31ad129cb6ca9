/*
 * Shows a list of cards one at a time, each in an overlay window keyed by its index, and moves
 * between them when buttons or a deferred controller call next and previous. One constructor wraps
 * plain cards with Back, Next and Finish footers. The other takes cards that already carry their
 * own buttons and hands a forwarding controller to the caller's DeferredCardStackController. Both
 * constructors only fill fCards, so nothing appears until update() shows the card at fIndex. Each
 * shown card is wrapped so that a dispose from its window disposes every card, except while update
 * is opening that window.
 */
package com.mathworks.toolbox.slproject.project.GUI.createfromfile.cardstack;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.widgets.ButtonUtils;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.cards.controller.CardStackController;
import com.mathworks.toolbox.shared.computils.widgets.cards.controller.DeferredCardStackController;
import com.mathworks.toolbox.cmlinkutils.widgets.cards.CardStackElement;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectOverlayWindowManager;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Dimension;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;

/*
 * Shows a list of cards one at a time in overlay windows, with back, next
 * and finish buttons to move between them.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProjectOverlayStackView implements Disposable {
    
    // forward and back-buttons
    public static final String BACK_BUTTON_NAME = "CreateFromFiles_BackButton";
    public static final String NEXT_BUTTON_NAME = "CreateFromFiles_NextButton";
    public static final String FINISH_BUTTON_NAME = "CreateFromFiles_FinishButton";
    /**
     * Every card's component gets this preferred size, scaled for screen resolution, just before
     * it is shown.
     */
    private static final Dimension CARD_SIZE = new Dimension(ResolutionUtils.scaleSize(600), ResolutionUtils.scaleSize(400));
 
    private final ProjectOverlayWindowManager fOverlayManager;
    private final List<DisposableComponent> fCards = new CopyOnWriteArrayList<DisposableComponent>();
    
    /**
     * Index of the card to show. next and previous keep it between 0 and size minus 1, and update
     * does nothing if it lies outside that range.
     */
    private volatile int fIndex = 0;
    
    /*
     * A hack -- when we spawn a child window, it calls dispose-on-close with the card that
     * was open behind. We need to ignore that, so we flag when we're in the middle of a
     * spawn+hide operation. 
     */
    private volatile boolean fShouldDispose = true;
        
    /**
     * decorate keeps the list order, so card i of the given list is still at index i in fCards.
     */
    public ProjectOverlayStackView(ProjectOverlayWindowManager manager, ProgressController controller, List<DisposableComponent> cards) {
        fOverlayManager = manager;
        fCards.addAll(decorate(cards, controller));
    }

    /**
     * Cards that carry their own buttons, which move this stack through the given controller.
     */
    public ProjectOverlayStackView(ProjectUI projectUI, List<CardStackElement> cards, DeferredCardStackController controller) {
        fOverlayManager = projectUI.getOverlayPanel();
        fCards.addAll(cards);
        // Forwards to the private next and previous, each of which clamps the index and then calls
        // update.
        controller.setController(new CardStackController() {
            @Override
            public void next() {
                ProjectOverlayStackView.this.next();
            }

            @Override
            public void previous() {
                ProjectOverlayStackView.this.previous();
            }
        });
    }
    
    public void update() {
        if (0 <= fIndex && fIndex < fCards.size()) {
            
            // The title gets a one-based position and the total, so index 0 of 3 cards is
            // formatted with 1 and 3.
            final String title = SlProjectResources.getString("interface.project.creationFromFolder.setup.title", fIndex + 1, fCards.size());
            final DisposableComponent card = fCards.get(fIndex);
            // Names follow the index, for example CreateFromFilesCard0 for the first card.
            card.getComponent().setName(String.format("CreateFromFilesCard%d", fIndex));
            card.getComponent().setPreferredSize(CARD_SIZE);
            try {
                // The finally block restores the flag even if opening the window throws, so later
                // window closes dispose again.
                fShouldDispose = false;
                // The window key is the fully qualified class name followed by the index, so each
                // card position has its own key.
                fOverlayManager.newWindow(ProjectOverlayStackView.this.getClass().getName() + fIndex)
                    .setTitle(title)
                    .setContent(wrapToConditionallyDispose(card))
                    .setStretchX(false)
                    .setStretchY(false)
                    .show();

            } finally {
                fShouldDispose = true;
            }
        }
    }
    
    private void next() {
        // At the last card the index stays put, but update still runs, so Next on card 3 of 3
        // shows card 3 again.
        if (fIndex < fCards.size() - 1) {
            fIndex++;
        }
        update();
    }
    
    private void previous() {
        // At the first card the index stays at 0, and the same card is shown again.
        if (fIndex > 0) {
            fIndex--;
        }
        update();
    }

    /**
     * Disposes every card in fCards. It is also reached through the wrapper from
     * wrapToConditionallyDispose when that wrapper is disposed while fShouldDispose is true.
     */
    public void dispose() {
        for (final Disposable disposable : fCards) {
            disposable.dispose();
        }
    }

    /**
     * The first card gets only Next (only Finish if it is the sole card), middle cards get Back and Next, and the last card gets Back
     * and Finish. With two cards the loop does not run.
     */
    private List<DisposableComponent> decorate(List<DisposableComponent> cards, ProgressController progressController) {
       List<DisposableComponent> decorated = new LinkedList<DisposableComponent>();
       if (!cards.isEmpty()) {
           decorated.add(new CreateFromFilesButtonPanelEnclosure(cards.get(0), progressController, cards.size() > 1 ? createNextButton() : createFinishButton()));
       }
       // For four cards the loop runs for i = 1 and i = 2, so both middle cards get Back and Next.
       for (int i = 1; i < cards.size() - 1; i++) {
           decorated.add(new CreateFromFilesButtonPanelEnclosure(cards.get(i), progressController, createBackButton(), createNextButton()));
       }
       if (cards.size() > 1) {
           decorated.add(new CreateFromFilesButtonPanelEnclosure(cards.get(cards.size() - 1), progressController, createBackButton(), createFinishButton()));
       }
       return decorated;
    }

    private JButton createNextButton() {
        return ButtonUtils.createButtonFromAction(new Runnable() {

            @Override
            public void run() {
                next();
            }
        }, SlProjectResources.getString("ui.button.next"), NEXT_BUTTON_NAME);
    }

    private JButton createBackButton() {
        return ButtonUtils.createButtonFromAction(new Runnable() {

            @Override
            public void run() {
                previous();
            }
        }, SlProjectResources.getString("ui.button.back"), BACK_BUTTON_NAME);
    }
    
    private JButton createFinishButton() {
        return ButtonUtils.createButtonFromAction(new Runnable() {
            @Override
            public void run() {
                // Finish only closes the overlay; it leaves fIndex unchanged.
                fOverlayManager.close();
            }
        }, SlProjectResources.getString("ui.button.finish"), FINISH_BUTTON_NAME);
    }

    /**
     * Passes the component through unchanged but turns dispose into disposal of the whole stack.
     * Whether that happens depends on fShouldDispose at the moment dispose is called.
     */
    private DisposableComponent wrapToConditionallyDispose(final ComponentBuilder builder) {
        return new DisposableComponent() {

            @Override
            public JComponent getComponent() {
                return builder.getComponent();
            }

            @Override
            public void dispose() {
                if (fShouldDispose) {
                    ProjectOverlayStackView.this.dispose();
                }
            }
        };
    }
}

package weka.gui.explorer.coda;

import i9.subspace.base.concepts.Concept;
import i9.subspace.base.concepts.ConceptCluster;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Tree of concepts with a checkbox on each concept row; its clusters are shown as plain labels
 * beneath it.
 */
@SuppressWarnings("serial")
public class ConceptTree extends JTree {

    private static final long serialVersionUID = 1338062626570290692L;
    /**
     * The parent panel.
     */
    private final DeterminationPanel parent;

    /** An array of different colors to distinguish the different concepts. */
    private final Color[] colors = { Color.BLUE, Color.GREEN.darker().darker().darker(), Color.GREEN, Color.MAGENTA, Color.ORANGE,
            Color.RED, Color.YELLOW, Color.PINK };

    /** The root of the concept tree. */
    private final DefaultMutableTreeNode conceptTreeRoot;

    /** The arraylist of the inner concept nodes of the tree. */
    private final ArrayList<ConceptNode> innerNodes = new ArrayList<ConceptNode>();

    /**
     * Starts a new ConceptTree with a conceptTree root and a set of concepts.
     * 
     * @param parent
     *            The parent panel
     * @param conceptTreeRoot
     *            The root of the ConceptTree
     * @param concepts
     *            The set of concepts
     * @param clusters The selected clusters
     */
    public ConceptTree(final DeterminationPanel parent, final DefaultMutableTreeNode conceptTreeRoot, final List<Concept> concepts, final List<ConceptCluster> clusters) {
        super(conceptTreeRoot);
        this.parent = parent;
        this.conceptTreeRoot = conceptTreeRoot;

        // Nodes must exist before configureGUIComponent, since expandTree only opens existing
        // rows.
        addConcepts(concepts);
        this.configureGUIComponent();
    }

    /**
     * Configures the GUI component.
     */
    private void configureGUIComponent() {
        ConceptNodeRenderer renderer = new ConceptNodeRenderer();

        this.expandTree();
        this.setEditable(true);
        this.setCellRenderer(renderer);
        // Editor and renderer share one instance, so the editor's value is the last concept node
        // drawn.
        this.setCellEditor(new ConceptNodeEditor(this, renderer));

        this.setRootVisible(false);
        this.setShowsRootHandles(true);
    }

    /**
     * Expands the tree.
     */
    private void expandTree() {
        // getRowCount is re-read each pass, so newly revealed rows are expanded too.
        for (int i = 0; i < this.getRowCount(); i++) {
            this.expandRow(i);
        }

        this.repaint();
    }

    /**
     * Adds the concepts to the conceptTree.
     * 
     * @param concepts
     *            The concepts to add
     */
    private void addConcepts(List<Concept> concepts) {

        int colorIndex = 0;

        for (Concept concept : concepts) {
            // Colors are assigned in list order, one per concept.
            this.addConcept(concept, colorIndex++);
        }
    }

    /**
     * Adds a new concept node with a cluster node for each cluster of the concept.
     * 
     * @param concept
     *            The concept
     * @param colorIndex
     *            the index of the color
     */
    private void addConcept(Concept concept, int colorIndex) {

        // Wraps around the eight colors: the ninth concept (index 8) gets colors[0], blue again.
        ConceptNode conceptNode = new ConceptNode(concept, colors[colorIndex % colors.length]);

        createClusterNodes(conceptNode, concept.getConceptClusters());

        this.conceptTreeRoot.add(conceptNode);
        // Kept so reset reaches every concept checkbox.
        this.innerNodes.add(conceptNode);
    }

    /**
     * For each cluster of the concept, a new cluster node is added.
     * 
     * @param conceptNode
     *            The concepts parent node
     * @param clusters
     *            The clusters to add
     */
    private void createClusterNodes(ConceptNode conceptNode, List<ConceptCluster> clusters) {
        for (ConceptCluster cluster : clusters) {
            // Cluster rows are plain labels, not checkboxes, and cannot be edited.
            DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(cluster.getName());
            conceptNode.add(clusterNode);
        }
    }

    /**
     * Resets the checkboxes.
     */
    public void reset() {
        for (ConceptNode node : this.innerNodes) {
            // Unticking fires the item listener, so removeSelectedConcept runs for each concept
            // that was ticked.
            node.setSelected(false);
        }
        this.repaint();
    }

    /**
     * Tree cell renderer for the concept tree.
     */
    private class ConceptNodeRenderer implements TreeCellRenderer {

        /** The Checkbox Renderer of the concept nodes. */
        private JCheckBox nonLeafRenderer = new JCheckBox();

        /** The Renderer of the leaves. */
        private final DefaultTreeCellRenderer leafRenderer = new DefaultTreeCellRenderer();

        /** The current active ConceptNode. */
        private ConceptNode activeNode;

        /**
         * Standard constructor.
         */
        public ConceptNodeRenderer() {
        }

        /**
         * Method to request the active ConceptNode in translated form.
         * 
         * @return the ConceptNode
         */
        protected ConceptNode getActiveNode() {
            return this.activeNode;
        }

        /**
         * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree,
         *      java.lang.Object, boolean, boolean, boolean, int, boolean)
         */
        @Override
        public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
            if (leaf) {
                // Leaves keep normal selection and focus painting from the default renderer.
                return this.leafRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            } else {
                if (value != null && value instanceof ConceptNode) {
                    this.activeNode = (ConceptNode) value;
                    this.setRenderer(tree);
                }
                return this.nonLeafRenderer;
            }
        }

        private void setRenderer(final JTree tree) {
            // The node's own checkbox is returned, so clicking in the editor toggles it and fires
            // its listener.
            this.nonLeafRenderer = this.activeNode.getCheckbox();
            // Greys out the checkbox while the tree is disabled.
            this.nonLeafRenderer.setEnabled(tree.isEnabled());
        }
    }

    /**
     * Tree cell editor. Used if the tree is editable.
     * 
     */
    private class ConceptNodeEditor extends AbstractCellEditor implements TreeCellEditor {

        private static final long serialVersionUID = 1054409849158316705L;

        /** The associated ConceptNodeRenderer. */
        private final ConceptNodeRenderer renderer;
        /** The rendered tree. */
        private final JTree tree;

        /**
         * Standard constructor.
         * 
         * @param treeView
         *            the tree that is rendered
         * @param renderer
         *            the renderer
         */
        protected ConceptNodeEditor(final JTree treeView, final ConceptNodeRenderer renderer) {
            this.tree = treeView;
            this.renderer = renderer;
        }

        /**
         * @return The currently active CellEditorValue
         * @see javax.swing.CellEditor#getCellEditorValue()
         */
        @Override
        public Object getCellEditorValue() {
            return this.renderer.getActiveNode();
        }

        /**
         * Sets whether an item is editable. Only ConceptNodes are editable. If
         * an event occurs a MouseEvent is expected (otherwise <tt>false</tt> is
         * returned) and the location of the event is checked.
         * 
         * @param event
         *            the event that occurs
         * @return <code>true</code> if the cell is editable, else
         *         <code>false</code>
         * @see javax.swing.CellEditor#isCellEditable(java.util.EventObject)
         */
        @Override
        public boolean isCellEditable(final EventObject event) {
            if (event instanceof MouseEvent) {
                // Only mouse events start editing; keyboard-triggered editing never starts.
                return this.isConceptNode(((MouseEvent) event));
            } else {
                return false;
            }

        }

        /**
         * Checks the location of the event.
         * 
         * @param event
         *            the event
         * @return <code>true</code> if the event was on a ConceptNode, else
         *         <code>false</code>
         */
        private boolean isConceptNode(final MouseEvent event) {
            // Null when the click falls outside every row.
            TreePath path = this.tree.getPathForLocation(event.getX(), event.getY());

            // no valid location
            if (path != null) {
                if ((path.getLastPathComponent() == null) || !(path.getLastPathComponent() instanceof ConceptNode)) {
                    return false;
                }
            } else {
                return false;
            }

            return true;
        }

        /**
         * Delivers the rendered components which is important for the editor.
         * 
         * @param tree
         *            the rendered tree
         * @param value
         *            the current value at this position
         * @param selected
         *            <code>true</code> if the node is currently selected
         * @param expanded
         *            <code>true</code> if the node is expanded
         * @param leaf
         *            <code>true</code> if the node is a leaf node
         * @param row
         *            the row
         * @return the rendered component for the current value
         * @see javax.swing.tree.TreeCellEditor#getTreeCellEditorComponent(javax.swing.JTree,
         *      java.lang.Object, boolean, boolean, boolean, int)
         */
        @Override
        public Component getTreeCellEditorComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row) {

            // The editing component is the renderer's component, with focus set true.
            return this.renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, true);
        }
    }

    /**
     * This class represents a single top node in the conceptTree.
     */
    private class ConceptNode extends DefaultMutableTreeNode {

        private static final long serialVersionUID = -5631336468078009060L;

        /** The owner concept. */
        private final Concept concept;

        /** Reference on the checkbox. */
        private final JCheckBox checkbox;

        /** The color of this concept. */
        private Color textColor;

        /**
         * Standard constructor.
         * 
         * @param concept
         *            The concept of this node
         * @param color
         *            The color of this node
         */
        public ConceptNode(final Concept concept, final Color color) {
            super();

            this.concept = concept;

            // The checkbox carries the label; the node itself has no user object.
            this.checkbox = new JCheckBox(concept.getName());

            this.setBackground(color);
            this.setTextColor(color);
            this.setSettings();
            this.addItemListener();
        }

        private void setBackground(final Color color) {
            this.checkbox.setBackground(UIManager.getColor("Tree.textBackground"));

        }

        /**
         * Sets the color, darkened if it is too bright.
         */
        private void setTextColor(final Color color) {
            Color newColor = color;

            // Weighted luma, 0 to 255. Against the palette: green (0,255,0) gives 149.7, orange
            // 193.6 and pink 198.9, so all three are darkened. Red gives 76.2 and magenta 105.3,
            // so both are kept.
            double gamma = 0.299 * color.getRed() + 0.587 * color.getGreen() + 0.114 * color.getBlue();

            if (gamma > 128) {
                // Color.darker scales each channel by 0.7, so green becomes (0,178,0).
                newColor = color.darker();
            }

            this.textColor = newColor;

            // The concept keeps the possibly darkened color. ClusterTree later builds its concept
            // nodes from concept.getColor().
            this.concept.setColor(newColor);
            this.checkbox.setForeground(this.textColor);
        }

        /**
         * Sets the gui settings.
         */
        private void setSettings() {
            // The look and feel may define no tree font; then the checkbox keeps its default.
            Font fontValue = UIManager.getFont("Tree.font");

            if (fontValue != null) {
                this.checkbox.setFont(fontValue);
            }
        }

        /**
         * Adds the itemListener to the checkbox.
         */
        private void addItemListener() {

            ItemListener listener = new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    // Unlike ClusterTree, the panel's answer is not used here, so the tick always
                    // stays as the user set it.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        ConceptTree.this.parent.addSelectedConcept(getConcept());
                    } else {
                        ConceptTree.this.parent.removeSelectedConcept(getConcept());
                    }
                }
            };

            this.checkbox.addItemListener(listener);
        }

        /**
         * The owner of this node
         * 
         * @return The concept of this node
         */
        protected Concept getConcept() {
            return this.concept;
        }

        /**
         * @return the checkbox
         */
        protected JCheckBox getCheckbox() {
            return this.checkbox;
        }

        /**
         * Sets the current value.
         * 
         * @param val
         *            The value
         */
        protected void setSelected(boolean val) {
            this.checkbox.setSelected(val);
        }
    }
}

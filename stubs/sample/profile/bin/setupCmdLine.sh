WAS_CELL=cell1
export WAS_CELL
WAS_NODE=dmgrNode
export WAS_NODE

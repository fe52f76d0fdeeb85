WAS_CELL=cell1
export WAS_CELL
WAS_NODE=node1
export WAS_NODE
